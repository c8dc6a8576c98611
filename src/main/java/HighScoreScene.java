/**
 * Scene 4: one of the four score tables at a time, its rank, name, score and time for each entry
 * with a name; the left and right keys turn to the other tables.
 */
public class HighScoreScene
  extends GameEntity
{
  private int table;

  public int load(int step)
  {
    showTable();
    return super.load(step);
  }

  private void showTable()
  {
    RICApp app = RICApp.instance;
    // A new list drops the previous table's lines.
    this.children = new EntityList();
    addText(new StringBuffer().append(this.table + 1).append(" / 4").toString(), 0);
    for (int e = 0; e < 10; e++)
    {
      byte[] name = app.getEntryName(this.table, e);
      // A name starting with byte 0 marks an empty entry, which leaves its row blank.
      if (name[0] != 0)
        addText(new StringBuffer().append(e + 1).append(". ").append(new String(name, 0, RICApp.nullTermLength(name))).append(' ').append(app.getEntryScore(this.table, e)).append(' ').append(app.getEntryTime(this.table, e)).toString(), e + 1);
    }
  }

  public boolean handleEvent(Entity sender, int eventCode, Object extra, int key)
  {
    if ((eventCode == 4) && ((key & 0x6000) != 0))
    {
      // 0x2000 is LEFT, and adding 3 steps back modulo 4, so table 0 goes to 3.
      this.table = (this.table + ((key & 0x2000) != 0 ? 3 : 1)) % 4;
      showTable();
    }
    return super.handleEvent(sender, eventCode, extra, key);
  }
}
