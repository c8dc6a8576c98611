/**
 * Handles this form's events. It mirrors two app flags in indicator frames, and turns confirm keys
 * on the focused item into quit, profile-choose or profile-delete menus. It then acts on the
 * options picked in those menus. When the form is locked, event 301 stores the choose and delete
 * items and icons in its fields. A later confirmed delete that leaves no selected profile reuses
 * those fields, so event 301 must have come first. Every path except the exit path ends by passing
 * the event to the superclass handler.
 */
public final class MainMenu extends Form
{
  private boolean locked;
  private AnimatedEntity chooseIcon;
  private Entity chooseItem;
  private AnimatedEntity deleteIcon;
  private Entity deleteItem;

  public MainMenu(boolean locked)
  {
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
      AnimatedEntity indicator;
      // Indicator 1001 shows flag 1 and indicator 1002 shows flag 8: frame 11 when the flag is
      // set, frame 10 when it is clear. Either indicator may be absent.
      if ((indicator = (AnimatedEntity)findEntity(1001)) != null)
      {
        if (app.hasFlag(1))
          indicator.setFrame(11);
        else {
          indicator.setFrame(10);
        }
      }
      // Entity 1003 must exist, since the lookup result is used without a null check; this clears
      // its bit value 2.
      findEntity(1003).flags &= -3;

      if ((indicator = (AnimatedEntity)findEntity(1002)) != null)
      {
        if (app.hasFlag(8))
          indicator.setFrame(11);
        else {
          indicator.setFrame(10);
        }
      }
      app.refreshProfile();
      break;
    case 4:
      // Keys are handled only when the active list is non-empty and this form is on top, so a menu
      // pushed over it receives the keys instead.
      if ((app.activeList.size > 0) && 
        (app.getTopEntity() == this))
      {
        // key events act on the focused item
        Entity recipient = this.focusedChild;
        int slot = 0;
        // Indicator ids are the item id plus 1000, so item 1 drives 1001 and item 2 drives 1002.
        // For other items the lookup goes unused.
        indicator = (AnimatedEntity)findEntity(recipient.id + 1000);
        switch (recipient.id)
        {
        case 6:
          if ((key & 0x41020) != 0)
          {
            Menu quitMenu = new Menu(24592, 257, this);
            quitMenu.addOption(15, 15);
            quitMenu.addOption(16, 16);
            app.pushEntity(quitMenu);
          }
          break;
        case 5:
          if (((key & 0x41020) != 0) && 
            (app.getSelectedAt(0) >= 0))
          {
            Menu deleteMenu = new Menu(24592, 180, this);
            // Lists at most five profiles and stops at the first slot whose selected index is
            // negative. Each entry carries the value getSelectedAt gives for its slot.
            for (slot = 0; (slot < 5) && (app.getSelectedAt(slot) >= 0); slot++)
              deleteMenu.addItem(
                new String(app.getProfileName(app.getSelectedAt(slot))), app.getSelectedAt(slot));
            app.pushEntity(deleteMenu);
          }
          break;
        case 4:
          if (((key & 0x41020) != 0) && 
            (app.getSelectedAt(0) >= 0))
          {
            Menu chooseMenu = new Menu(24592, 177, this);
            for (slot = 0; (slot < 5) && (app.getSelectedAt(slot) >= 0); slot++)
              chooseMenu.addItem(new String(app.getProfileName(app.getSelectedAt(slot))), app.getSelectedAt(slot));
            app.pushEntity(chooseMenu);
          }
          break;
        case 1:
          if (((key & 0x47070) != 0) && 
            (indicator != null))
          {
            // Turning flag 1 off also sets soundEnabled to false, then saves and clears the
            // current profile. Turning it on selects slot index 0.
            if (app.hasFlag(1))
            {
              indicator.setFrame(10);
              app.clearFlag(1);
              RICApp.soundEnabled = false;
              app.saveProfile();
              app.clearCurrentProfile();
            }
            else
            {
              indicator.setFrame(11);
              app.setFlag(1);
              app.selectSlotIndex(0);
            }break;
          }
          break;
        case 2:
          if (((key & 0x47070) != 0) && 
            (indicator != null))
          {
            if (app.hasFlag(8))
            {
              indicator.setFrame(10);
              app.clearFlag(8);
            }
            else
            {
              indicator.setFrame(11);
              app.setFlag(8);
            }
          }
          break;
        }

      }

      break;
    case 301:
      Entity source;
      // Event 301 carries an entity in extra. For ids 4 and 5, the entity with non-zero priority
      // is stored as the item and the one with priority zero as the icon.
      switch ((source = (Entity)extra).id)
      {
      case 5:
        // Unlocked, the entry gets priority zero and flag bit 1, and the fields stay unset.
        if (!this.locked)
        {
          source.priority = 0;
          source.flags |= 1;
        }
        else
        {
          // With no selected profile, the item gets flag 16 and the icon a sprite resolved from
          // its slot.
          if (source.priority != 0)
          {
            this.deleteItem = source;
            if (app
              .getSelectedAt(0) < 0)
              this.deleteItem.flags |= 16;
          } else {
            this.deleteIcon = ((AnimatedEntity)source);
            if (app.getSelectedAt(0) < 0)
              this.deleteIcon.setEntity(app.resolveSprite(this.deleteIcon.slot));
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
            this.chooseItem = source;
            if (app
              .getSelectedAt(0) < 0)
              this.chooseItem.flags |= 16;
          } else {
            this.chooseIcon = ((AnimatedEntity)source);
            if (app.getSelectedAt(0) < 0)
              this.chooseIcon.setEntity(app.resolveSprite(this.chooseIcon.slot)); 
          }
        }break;
      case 3:
        // Id 3 loses bit 2 in both cases, and a non-zero-priority entry also gains flag 16.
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
          // The profile is cleared and flushed before the app is destroyed. Returning false skips
          // the superclass handler, and an exception from destroy falls through to break.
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
        // Only codes 0 to 4 are acted on; any other code leaves this menu on the stack.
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
          Menu confirmMenu = new Menu(24592, 181, this);
          // Option 16 maps to -1 and option 15 to the chosen code, so only option 15 passes the
          // range check for menu 181.
          confirmMenu.addOption(16, -1);
          confirmMenu.addOption(15, code);
          app.pushEntity(confirmMenu);
        }
        break;
      case 181:
        if ((0 <= code) && (code < 5))
        {
          app.clearSlot(code);
          // If the delete left no selected profile, both entries get flag 16, their icons are
          // re-resolved and focus moves on. This relies on the fields stored by event 301.
          if ((app
            .getSelectedAt(0) < 0))
          {
            this.chooseItem.flags |= 16;
            this.chooseIcon.setEntity(app.resolveSprite(this.chooseIcon.slot));
            this.deleteItem.flags |= 16;
            this.deleteIcon.setEntity(app.resolveSprite(this.deleteIcon.slot));
            nextSelectable();
            refreshLayout();
            // -3145729 is the complement of 0x300000, so this clears bits 0x100000 and 0x200000.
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
