/**
 * A list drawn over the scene that opened it: the title is the text whose id is the menu's id,
 * then a row for each option. Choosing a row sends event 1401 to that scene, with the menu as the
 * sender and the row's code as the key.
 */
public class Menu
  extends Form
{
  public int menuId;
  private GameEntity owner;
  /**
   * Five slots, so a sixth addItem throws ArrayIndexOutOfBoundsException.
   */
  private String[] labels = new String[5];
  private int[] codes = new int[5];
  private int rows;

  public Menu(int layoutId, int menuId, GameEntity owner)
  {
    super(layoutId);
    this.menuId = menuId;
    this.owner = owner;
  }

  public final void addOption(int textId, int code)
  {
    addItem(RICApp.getResourceString(textId), code);
  }

  public final void addItem(String label, int code)
  {
    this.labels[this.rows] = label;
    this.codes[this.rows] = code;
    this.rows += 1;
  }

  public void onLevelReady()
  {
    // Row 0 is the title, and the options start at row 1.
    addText(RICApp.getResourceString(this.menuId), 0);
    for (int i = 0; i < this.rows; i++)
    {
      AnimatedEntity row = addText(this.labels[i], i + 1);
      // priority holds the row number counted from 1, so select reads codes[priority - 1].
      row.priority = i + 1;
      addSelectable(row);
    }
  }

  protected void select(Entity item)
  {
    this.owner.handleEvent(this, 1401, null, this.codes[item.priority - 1]);
  }
}
