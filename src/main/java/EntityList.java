/**
 * A list of entities that grows as needed; items[0] to items[size - 1] are in use.
 */
public class EntityList
{
  public Entity[] items = new Entity[8];
  public int size;

  public final void add(Entity e)
  {
    insert(e, this.size);
  }

  public final void insert(Entity e, int index)
  {
    // Doubling never starts from zero, since the array begins with 8 slots.
    if (this.size == this.items.length)
    {
      Entity[] larger = new Entity[this.size * 2];
      System.arraycopy(this.items, 0, larger, 0, this.size);
      this.items = larger;
    }
    // index must lie in 0 to size. The tail moves up one.
    System.arraycopy(this.items, index, this.items, index + 1, this.size - index);
    this.items[index] = e;
    this.size += 1;
  }

  public final boolean remove(Entity e)
  {
    // Only the first occurrence is removed, because duplicates are allowed.
    int index = indexOf(e, 0);
    if (index < 0)
      return false;
    removeAt(index);
    return true;
  }

  public final void removeAt(int index)
  {
    this.size -= 1;
    System.arraycopy(this.items, index + 1, this.items, index, this.size - index);
    // Clears the freed slot so the list keeps no stale reference.
    this.items[this.size] = null;
  }

  /**
   * Returns the first index from start that holds e, or -1.
   */
  public final int indexOf(Entity e, int start)
  {
    for (int i = start; i < this.size; i++) {
      if (this.items[i] == e)
        return i;
    }
    return -1;
  }

  public final boolean contains(Entity e)
  {
    return indexOf(e, 0) >= 0;
  }
}
