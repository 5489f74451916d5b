/*
 * Runs a shop screen with three states: a three-entry menu, a purchase list and a sale list, drawn
 * by paint and driven by keyPressed. Choosing a menu entry builds the list. For buying, it is the
 * item table for shopType, or for type 5 the list from game.filterItems. For selling, it is the
 * owned items from game.filterItems, read through game.inventoryCount and game.inventoryIndexes.
 * Lists show four 20-pixel rows through a window starting at scrollOffset, with itemIndex as the
 * cursor row. Purchase outcomes raise a message box that the next key press dismisses, and
 * exitRequested is set for the caller to read.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen
{
    /**
     * Selects the table the lists use: 0 weapons, 1 armors, 2 shoes, 3 accessories, 5 items from
     * game.filterItems. Other values build no list.
     */
    public byte shopType;
    private final String menuLabels[] = { "\u8D2D\u4e70", "\u8D29\u5356", "\u53D6\u6D88" };
    /**
     * Menu cursor, wrapping within 0..2: entry 0 opens the purchase list, 1 the sale list, and 2
     * sets exitRequested.
     */
    private byte menuIndex;
    /**
     * Cursor row inside the visible window, 0..3.
     */
    private byte itemIndex;
    /**
     * Position of the first list entry in the window. It stays 0 unless the list has more than
     * four entries, and is at most itemCount - 4.
     */
    private byte scrollOffset;
    /**
     * Colours used by paint: 0 and 1 for the outer and inner borders, 3 for fills, 4 for the
     * highlight bar.
     */
    public final int palette[] = {
        0x744c4c, 0x4c3844, 0xd8a074, 0xe0e0b4, 0xc98d51
    };
    public boolean exitRequested;
    /**
     * While true, paint overlays messages[resultCode], and the next key press only clears it.
     */
    public boolean suppressInput;
    /**
     * Index into messages, set from the result of a purchase.
     */
    public byte resultCode;
    private final String messages[] = { "\u91D1\u94B1\u4E0D\u8DB3", "\u6570\u76EE\u5DF2\u6EE1", "\u65E0\u6CD5\u8D29\u5356" };
    private Game2 game;
    /**
     * Table the current list reads from. List position p shows items[itemIndices[p]].
     */
    private Equipment items[];
    private byte itemCount;
    private byte itemIndices[];
    /**
     * 0 is the menu, 1 the purchase list, 2 the sale list.
     */
    private byte screenState;
    
    public ShopScreen(Game2 game2, int shopId)
    {
        game = game2;
        shopType = (byte)shopId;
        exitRequested = false;
        screenState = 0;
        menuIndex = 0;
    }
    
    public final void paint(Graphics g)
    {
        try
        {
            // Everything is drawn inside a 128x160 area from the top-left corner.
            g.setClip(0, 0, 128, 160);
            switch(screenState)
            {
                default:
                    break;

                case 1:
                case 2:
                    g.setColor(palette[0]);
                    g.drawRect(0, 0, 128, 136);
                    g.setColor(palette[1]);
                    g.drawRect(1, 1, 126, 134);
                    g.setColor(palette[3]);
                    g.fillRect(2, 2, 125, 133);
                    g.setColor(palette[1]);
                    g.drawRect(1, 21, 126, 94);
                    g.setColor(palette[3]);
                    g.fillRect(2, 22, 125, 93);
                    g.setColor(palette[0]);
                    g.drawRect(0, 136, 128, 24);
                    g.setColor(palette[1]);
                    g.drawRect(1, 137, 126, 22);
                    g.setColor(palette[3]);
                    g.fillRect(2, 138, 125, 21);
                    g.setColor(palette[4]);
                    // The highlight bar follows the cursor row; row 2 puts it at y 65.
                    g.fillRect(4, 25 + itemIndex * 20, 120, 20);
                    g.setColor(0);
                    g.drawString("\u540D\u79F0", 5, 5, 20);
                    g.drawString("\u4EF7\u683C", 60, 5, 20);
                    g.drawString("\u6570\u76EE", 100, 5, 20);
                    g.drawString("\u91D1\u94B1", 5, 116, 20);
                    g.drawString(String.valueOf(Player.money), 55, 116, 20);
                    // With more than four entries, only positions scrollOffset..scrollOffset+3 are
                    // drawn; otherwise every entry from position 0 is drawn.
                    if(itemCount > 4)
                    {
                        for(int k = 0; k < 4; k++)
                        {
                            g.drawString(items[itemIndices[scrollOffset + k]].label, 5, 25 + k * 20, 20);
                            // The sale list shows half the price with integer division, so a price
                            // of 75 shows as 37.
                            if(1 == screenState)
                                g.drawString(String.valueOf(items[itemIndices[scrollOffset + k]].price), 60, 25 + k * 20, 20);
                            else
                            if(2 == screenState)
                                g.drawString(String.valueOf(items[itemIndices[scrollOffset + k]].price / 2), 60, 25 + k * 20, 20);
                            g.drawString(String.valueOf(items[itemIndices[scrollOffset + k]].count), 100, 25 + k * 20, 20);
                        }

                    } else
                    {
                        for(int l = 0; l < itemCount; l++)
                        {
                            g.drawString(items[itemIndices[l]].label, 5, 25 + l * 20, 20);
                            if(1 == screenState)
                                g.drawString(String.valueOf(items[itemIndices[l]].price), 60, 25 + l * 20, 20);
                            else
                            if(2 == screenState)
                                g.drawString(String.valueOf(items[itemIndices[l]].price / 2), 60, 25 + l * 20, 20);
                            g.drawString(String.valueOf(items[itemIndices[l]].count), 100, 25 + l * 20, 20);
                        }

                    }
                    // The description line shows the selected entry and is skipped when the list
                    // is empty.
                    if(itemCount > 0)
                        g.drawString(items[itemIndices[scrollOffset + itemIndex]].description, 5, 141, 20);
                    ImageUtil.drawCursor(g, -8, 25 + itemIndex * 20, 0);
                    if(suppressInput)
                        ImageUtil.drawMessage(g, messages[resultCode], 0, 0);
                    break;

                case 0:
                    g.setColor(palette[0]);
                    g.drawRect(40, 48, 48, 64);
                    g.setColor(palette[1]);
                    g.drawRect(41, 49, 46, 62);
                    g.setColor(palette[3]);
                    g.fillRect(42, 50, 45, 61);
                    g.setColor(palette[4]);
                    // Menu entry k sits at y 56 + 20k, for both the highlight and the label.
                    g.fillRect(44, 56 + menuIndex * 20, 40, 20);
                    g.setColor(0);
                    for(int k = 0; k < menuLabels.length; k++)
                        g.drawString(menuLabels[k], 64, 56 + k * 20, 17);
                    ImageUtil.drawCursor(g, 32, 56 + menuIndex * 20, 0);
                    break;
            }
        } catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("\u7ED8\u5236\u5546\u5E97\u5931\u8D25").append(exception.toString()).toString());
        }
    }
    
    public final void keyPressed(int key)
    {
        // any key dismisses the message box first
        if(suppressInput)
        {
            suppressInput = false;
            return;
        }
        switch(screenState)
        {
            case 0:
                switch(key)
                {
                    default:
                        break;

                    case -2:
                    case 56:
                        // Menu selection wraps: down from 2 goes to 0, up from 0 goes to 2.
                        if(++menuIndex > 2)
                            menuIndex = 0;
                        break;

                    case -1:
                    case 50:
                        if(--menuIndex < 0)
                            menuIndex = 2;
                        break;

                    // -7 leaves the shop from the menu. In the lists, the same key only returns to
                    // the menu.
                    case -7:
                        exitRequested = true;
                        break;

                    // -6, -5 and 53 (the Canvas KEY_NUM5 code) confirm the selected entry.
                    case -6:
                    case -5:
                    case 53:
                        switch(menuIndex)
                        {
                            default:
                                break;

                            case 2:
                                exitRequested = true;
                                break;

                            case 0:
                                switch(shopType)
                                {
                                    default:
                                        break;

                                    // For table shops the list covers the whole table, and row k
                                    // shows the entry at index items[k].rank.
                                    case 0:
                                        items = game.weapons;
                                        itemCount = (byte)game.weapons.length;
                                        itemIndices = new byte[itemCount];
                                        for(int k = 0; k < itemCount; k++)
                                            itemIndices[k] = items[k].rank;

                                        break;

                                    case 1:
                                        items = game.armors;
                                        itemCount = (byte)game.armors.length;
                                        itemIndices = new byte[itemCount];
                                        for(int k = 0; k < itemCount; k++)
                                            itemIndices[k] = items[k].rank;

                                        break;

                                    case 2:
                                        items = game.shoes;
                                        itemCount = (byte)game.shoes.length;
                                        itemIndices = new byte[itemCount];
                                        for(int k = 0; k < itemCount; k++)
                                            itemIndices[k] = items[k].rank;

                                        break;

                                    case 3:
                                        items = game.accessories;
                                        itemCount = (byte)game.accessories.length;
                                        itemIndices = new byte[itemCount];
                                        for(int k = 0; k < itemCount; k++)
                                            itemIndices[k] = items[k].rank;

                                        break;

                                    // Type 5 buys from the list and indexes that
                                    // game.filterItems(5, false) leaves in game.inventoryCount and
                                    // game.inventoryIndexes.
                                    case 5:
                                        items = game.filterItems(5, false);
                                        itemCount = game.inventoryCount;
                                        itemIndices = game.inventoryIndexes;
                                        break;
                                }
                                // Each new list starts with the cursor on its first entry and the
                                // window at the top.
                                itemIndex = scrollOffset = 0;
                                screenState = 1;
                                break;

                            case 1:
                                switch(shopType)
                                {
                                    case 0:
                                        items = game.filterItems(0, true);
                                        break;

                                    case 1:
                                        items = game.filterItems(1, true);
                                        break;

                                    case 2:
                                        items = game.filterItems(2, true);
                                        break;

                                    case 3:
                                        items = game.filterItems(3, true);
                                        break;

                                    case 5:
                                        items = game.filterItems(5, true);
                                        break;
                                }
                                // This relies on game.inventoryCount and game.inventoryIndexes describing
                                // the list that the owned or filter call just returned.
                                itemCount = game.inventoryCount;
                                itemIndices = game.inventoryIndexes;
                                itemIndex = scrollOffset = 0;
                                screenState = 2;
                                break;
                        }
                        break;
                }
                break;

            case 1:
            case 2:
                switch(key)
                {
                    default:
                        break;

                    case -2:
                    case 56:
                        // Down with more than four entries first moves the cursor to row 3, then
                        // scrolls the window, and past the end resets both to 0. With 6 entries,
                        // row 3 at offset 2 is the last entry, so the next press goes to the
                        // first.
                        if(itemCount > 4)
                        {
                            if(itemIndex < 3)
                                itemIndex++;
                            else
                            if(scrollOffset < itemCount - 4)
                                scrollOffset++;
                            else
                                itemIndex = scrollOffset = 0;
                        } else
                        if(++itemIndex > itemCount - 1)
                            itemIndex = 0;
                        break;

                    case -1:
                    case 50:
                        // Up mirrors down: at row 0 with offset 0 it jumps to the last entry,
                        // which is row 3 at offset itemCount - 4 (offset 2 for 6 entries).
                        if(itemCount > 4)
                        {
                            if(itemIndex > 0)
                                itemIndex--;
                            else
                            if(scrollOffset > 0)
                                scrollOffset--;
                            else
                            {
                                itemIndex = 3;
                                scrollOffset = (byte)(itemCount - 4);
                            }
                        } else
                        if(--itemIndex < 0)
                            itemIndex = (byte)(itemCount - 1);
                        break;

                    case -7:
                        screenState = 0;
                        break;

                    case -6:
                    case -5:
                    case 53:
                        // An empty list has nothing to buy or sell.
                        if(itemCount <= 0)
                            break;
                        int result = 0;
                        switch(screenState)
                        {
                            case 1:
                                // A purchase() result of 0 or 1 shows messages[0] or messages[1];
                                // any other result shows nothing.
                                result = items[itemIndices[scrollOffset + itemIndex]].purchase();
                                switch(result)
                                {
                                    case 0:
                                        resultCode = 0;
                                        suppressInput = true;
                                        break;

                                    case 1:
                                        resultCode = 1;
                                        suppressInput = true;
                                        break;
                                }
                                break;

                            case 2:
                                // A sale that leaves a count of 0 removes the entry, so the list
                                // is rebuilt from game.filterItems for shopType.
                                items[itemIndices[scrollOffset + itemIndex]].sell();
                                if(items[itemIndices[scrollOffset + itemIndex]].count <= 0)
                                {
                                    // keep the selection inside the shortened list
                                    if(itemIndex > 0)
                                        if(itemCount > 4)
                                        {
                                            if(itemIndex + scrollOffset == itemCount - 1)
                                                itemIndex--;
                                        } else
                                        if(itemIndex == itemCount - 1)
                                            itemIndex--;
                                    switch(shopType)
                                    {
                                        case 0:
                                            items = game.filterItems(0, true);
                                            break;

                                        case 1:
                                            items = game.filterItems(1, true);
                                            break;

                                        case 2:
                                            items = game.filterItems(2, true);
                                            break;

                                        case 3:
                                            items = game.filterItems(3, true);
                                            break;

                                        case 5:
                                            items = game.filterItems(5, true);
                                            break;
                                    }
                                    itemCount = game.inventoryCount;
                                    itemIndices = game.inventoryIndexes;
                                    // A window past the shortened list moves back one row, the
                                    // cursor down one, so the same place stays selected.
                                    if(scrollOffset > 0 && scrollOffset > itemCount - 4)
                                    {
                                        // For example, with 6 entries, offset 2 and the cursor on
                                        // row 3, selling out the last entry first moves the cursor
                                        // to row 2. The list shrinks to 5, and offset 2 is more
                                        // than 1, so the offset becomes 1 and the cursor row 3,
                                        // which is still list position 4.
                                        scrollOffset--;
                                        itemIndex++;
                                    }
                                }
                                break;
                        }
                        break;
                }
                break;
        }
    }

}
