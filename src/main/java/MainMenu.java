public final class MainMenu extends Form
{
  private boolean locked;
  private AnimatedEntity selectedA2;
  private Entity pendingA2;
  private AnimatedEntity selectedA3;
  private Entity pendingA3;

  public MainMenu(boolean locked)
  {
    // Form id 12304; locked changes how slot items 4 and 5 are set up in event 301.
    super(12304);
    this.locked = locked;
  }

  public final boolean handleEvent(Entity sender, int eventCode, Object extra, int key)
  {
    RICApp app = RICApp.instance;
    switch (eventCode)
    {
    case 7:
    case 0:
      AnimatedEntity header;
      // Items 1001 and 1002 are the frame indicators for settings 1 and 8: frame 11 when enabled,
      // frame 10 when not.
      if ((header = (AnimatedEntity)findEntity(1001)) != null)
      {
        if (app.hasFlag(1))
          header.setFrame(11);
        else {
          header.setFrame(10);
        }
      }
      findEntity(1003).flags &= -3;

      if ((header = (AnimatedEntity)findEntity(1002)) != null)
      {
        if (app.hasFlag(8))
          header.setFrame(11);
        else {
          header.setFrame(10);
        }
      }
      app.refreshProfile();
      break;
    case 4:
      // Key input is handled only while this menu is on top of a non-empty menu stack.
      if ((app.activeList.size > 0) && 
        (app.getTopEntity() == this))
      {
        // key events act on the focused item
        Entity recipient = this.focusedChild;
        int slot = 0;
        // Each item's indicator has the item's id plus 1000.
        header = (AnimatedEntity)findEntity(recipient.id + 1000);
        switch (recipient.id)
        {
        case 6:
          if ((key & 0x41020) != 0)
          {
            Menu temp = new Menu(24592, 257, this);
            temp.addOption(15, 15);
            temp.addOption(16, 16);
            app.pushEntity(temp);
          }
          break;
        case 5:
          if (((key & 0x41020) != 0) && 
            (app.getSelectedAt(0) >= 0))
          {
            Menu menuA3 = new Menu(24592, 180, this);
            // Lists consecutive filled slots and stops at the first empty one, up to 5.
            for (slot = 0; (slot < 5) && (app.getSelectedAt(slot) >= 0); slot++)
              menuA3.addItem(
                new String(app.getProfileName(app.getSelectedAt(slot))), app.getSelectedAt(slot));
            app.pushEntity(menuA3);
          }
          break;
        case 4:
          if (((key & 0x41020) != 0) && 
            (app.getSelectedAt(0) >= 0))
          {
            Menu menuA2 = new Menu(24592, 177, this);
            for (slot = 0; (slot < 5) && (app.getSelectedAt(slot) >= 0); slot++)
              menuA2.addItem(new String(app.getProfileName(app.getSelectedAt(slot))), app.getSelectedAt(slot));
            app.pushEntity(menuA2);
          }
          break;
        case 1:
          if (((key & 0x47070) != 0) && 
            (header != null))
          {
            if (app.hasFlag(1))
            {
              header.setFrame(10);
              app.clearFlag(1);
              RICApp.soundEnabled = false;
              app.saveProfile();
              app.clearCurrentProfile();
            }
            else
            {
              header.setFrame(11);
              app.setFlag(1);
              app.selectSlotIndex(0);
            }break;
          }
          break;
        case 2:
          if (((key & 0x47070) != 0) && 
            (header != null))
          {
            if (app.hasFlag(8))
            {
              header.setFrame(10);
              app.clearFlag(8);
            }
            else
            {
              header.setFrame(11);
              app.setFlag(8);
            }
          }
          break;
        }

      }

      break;
    case 301:
      Entity source;
      // Event 301 configures each item as it is built: its id picks the handling, and its priority
      // decides whether it is pending or selected.
      switch ((source = (Entity)extra).id)
      {
      case 5:
        if (!this.locked)
        {
          source.priority = 0;
          source.flags |= 1;
        }
        else
        {
          if (source.priority != 0)
          {
            this.pendingA3 = source;
            if (app
              .getSelectedAt(0) < 0)
              this.pendingA3.flags |= 16;
          } else {
            this.selectedA3 = ((AnimatedEntity)source);
            if (app.getSelectedAt(0) < 0)
              this.selectedA3.setEntity(app.resolveSprite(this.selectedA3.slot));
          }
        }break;
      case 4:
        if (!this.locked)
        {
          source.priority = 0;
          source.flags |= 1;
        }
        else
        {
          if (source.priority != 0)
          {
            this.pendingA2 = source;
            if (app
              .getSelectedAt(0) < 0)
              this.pendingA2.flags |= 16;
          } else {
            this.selectedA2 = ((AnimatedEntity)source);
            if (app.getSelectedAt(0) < 0)
              this.selectedA2.setEntity(app.resolveSprite(this.selectedA2.slot)); 
          }
        }break;
      case 3:
        if (source.priority != 0)
        {
          source.flags |= 16;
          source.flags &= -3;
        }
        else
        {
          source.flags &= -3;
        }break;
      }

      break;
    case 1401:
      Menu menu = (Menu)sender;
      int code = key;
      switch (menu.menuId)
      {
      case 257:
        if (code == 15)
        {
          app.popEntity();
          app.clearCurrentProfile();
          app.flushProfile();
          try {
            app.destroyApp(true);
            app.notifyDestroyed();
            return false;
          } catch (Exception e) {
          }
        } else {
          if (code != 16) break;
          app.popEntity(); } break;
      case 177:
        if ((0 <= code) && (code < 5))
        {
          app.popEntity();
          app.setSlot(code);
          app.pushEntity(
            new Popup(36880));
        }
        break;
      case 180:
        if ((0 <= code) && (code < 5))
        {
          app.popEntity();
          Menu popup = new Menu(24592, 181, this);
          popup.addOption(16, -1);
          popup.addOption(15, code);
          app.pushEntity(popup);
        }
        break;
      case 181:
        // Codes 0 to 4 are slot indices; -1 from the cancel option falls outside and is ignored.
        if ((0 <= code) && (code < 5))
        {
          app.clearSlot(code);
          if ((app
            .getSelectedAt(0) < 0))
          {
            // These fields must have been set by event 301 under locked mode before this runs.
            this.pendingA2.flags |= 16;
            this.selectedA2.setEntity(app.resolveSprite(this.selectedA2.slot));
            this.pendingA3.flags |= 16;
            this.selectedA3.setEntity(app.resolveSprite(this.selectedA3.slot));
            nextSelectable();
            refreshLayout();
            // Clears bits 0x100000 and 0x200000 after the layout refresh.
            this.flags &= -3145729;
          }
          app.popEntity();
        }
        break;
      }

    }

    return super.handleEvent(sender, eventCode, extra, key);
  }
}
