/*
 * Runs the upgrade shop, where the player steps through 19 items (indices 0 to 18) and buys them
 * with energon from the host's ScoreTable. itemIndex is the one shared cursor. prev_item and
 * next_item move it within 0 to 18, and the refresh methods, moveProtoform and the per-frame
 * gauges in updateItems all read it. A purchase goes through checks in a fixed order (already
 * bought, prerequisites, cost), and each failure shows its own prompt with one soft key to close
 * it. Only purchase_confirmed unlocks the item, subtracts its cost and saves.
 */
package unnamed;

public final class UpgradeShopScreen extends Screen implements GameConstants {
    /**
     * This index of the selected item is reset to 0 on every onEnter and kept within 0 to 18 by
     * the navigation commands.
     */
    private int itemIndex;

    public UpgradeShopScreen(ScreenManager manager) {
        super(manager);
        this.visible = true;
    }

    public final void onEnter() {
        this.activeItem = (Widget) this.itemsByName.get("arrows");
        this.activeItem.gainFocus();
        ((Widget) this.itemsByName.get("BUY?")).text = Font.loadText(30, null);
        Widget buyText;
        (buyText = (Widget) this.itemsByName.get("buy_text")).text = Font.loadText(31, null);
        buyText.computeLayout();
        ((Widget) this.itemsByName.get("WHEELJACK'S")).text = Font.loadText(249, null);
        ((Widget) this.itemsByName.get("NOT ENOUGH ENERGON!")).text = Font.loadText(203, null);
        Widget reqMissingText = (Widget) this.itemsByName.get("req_missing_text");
        reqMissingText.text = Font.loadText(204, null);
        reqMissingText.computeLayout();
        Widget alreadyPurchased = (Widget) this.itemsByName.get("ALREADY PURCHASED!");
        alreadyPurchased.text = Font.loadText(177, null);
        alreadyPurchased.computeLayout();
        Widget gauge = (Widget) this.itemsByName.get("jak_gauge");

        int i;
        // Each gauge child gets a frame index equal to its position, so child 2 shows frame 2;
        // updateItems then only toggles visibility.
        for (i = 0; i < gauge.children.size(); ++i) {
            ((Widget) gauge.children.elementAt(i)).frameIndex = (short) i;
        }

        Widget upgrade = (Widget) this.itemsByName.get("jak_upgrade");

        for (i = 0; i < upgrade.children.size(); ++i) {
            ((Widget) upgrade.children.elementAt(i)).frameIndex = (short) i;
        }

        this.setSoftKeyIcons(0, 2);
        String back = "back";
        this.setSoftKeys("purchase", back, back);
        // The cursor goes back to the first item before the refresh calls, which all read it.
        this.itemIndex = 0;
        this.refreshDots();
        this.refreshArrows();
        this.refreshItemText();
        this.refreshEnergonTotal();
        this.moveProtoform();
        ((Widget) this.itemsByName.get("jak_protoform_flipped")).transform = 2;
        super.onEnter();
    }

    public final boolean handleButton(ButtonEvent event) {
        if (this.state != 1) {
            return false;
        } else {
            Widget leftArrow = (Widget) this.itemsByName.get("arrow_l");
            Widget rightArrow = (Widget) this.itemsByName.get("arrow_r");
            // Button 4 or 8 sets the left or right arrow to frame 1 only when a move that way is
            // possible; refreshArrows sets both arrows back to frame 0 after a move.
            if (event.button == 4 && this.itemIndex > 0) {
                Screen.setArrowFrame(leftArrow, 1);
            }

            if (event.button == 8 && this.itemIndex < 18) {
                Screen.setArrowFrame(rightArrow, 1);
            }

            return super.handleButton(event);
        }
    }

    public final boolean handleCommand(Widget widget, String command) {
        ScoreTable scores = this.engine.host.scores;
        if (command.equals("next_item")) {
            // At index 18 the command does nothing but still returns true.
            if (this.itemIndex < 18) {
                ++this.itemIndex;
                this.refreshDots();
                this.refreshArrows();
                this.refreshItemText();
                this.moveProtoform();
            }

            return true;
        } else if (command.equals("prev_item")) {
            if (this.itemIndex > 0) {
                --this.itemIndex;
                this.refreshDots();
                this.refreshArrows();
                this.refreshItemText();
                this.moveProtoform();
            }

            return true;
        } else {
            Widget text;
            if (command.equals("purchase")) {
                // The checks run in this order, so an item that is already bought reports that
                // even when energon is also short.
                if (scores.pageSet.purchased[this.itemIndex]) {
                    this.show("already_purchased");
                    this.setSoftKeyIcons(0, NO_ICON);
                    this.setSoftKeys("hide already_purchased", "none", "hide already_purchased");
                } else if (!scores.pageSet.hasPrerequisites(this.itemIndex)) {
                    (text = (Widget) this.itemsByName.get("req_missing_text")).text = Font.loadText(204, null).substituteOne(getItemName(this.itemIndex - 1));
                    // The message was filled with the name of item itemIndex − 1, for example item
                    // 2 when item 3 lacks its prerequisites, and its layout is computed again for
                    // the new length.
                    text.computeLayout();
                    this.show("req_missing_prompt");
                    this.setSoftKeyIcons(0, NO_ICON);
                    this.setSoftKeys("hide req_missing_prompt", "none", "hide req_missing_prompt");
                } else if (scores.energon < UpgradeCosts.COSTS[this.itemIndex]) {
                    this.show("not_enough_energon");
                    this.setSoftKeyIcons(0, NO_ICON);
                    this.setSoftKeys("hide not_enough_energon", "none", "hide not_enough_energon");
                } else {
                    (text = (Widget) this.itemsByName.get("buy_text")).text = Font.loadText(31, null).substituteInt(UpgradeCosts.COSTS[this.itemIndex]);
                    // buy_text gets the item's cost substituted as an integer before the confirm
                    // prompt is shown.
                    text.computeLayout();
                    this.show("buy_item_prompt");
                    this.setSoftKeyIcons(0, 1);
                    String hidePrompt = "hide buy_item_prompt";
                    this.setSoftKeys("purchase_confirmed", hidePrompt, hidePrompt);
                }

                return true;
            } else {
                String back = "back";
                if (command.equals("purchase_confirmed")) {
                    // Confirmation hides the prompt and restores the purchase/back soft keys
                    // before the scores change.
                    this.hide("buy_item_prompt");
                    this.setSoftKeyIcons(0, 2);
                    this.setSoftKeys("purchase", back, back);
                    // Unlock, subtract and save run together, so the saved scores hold both the
                    // item and the reduced energon. The cursor does not move, so only energon,
                    // dots and item text are refreshed.
                    scores.pageSet.unlock(this.itemIndex);
                    scores.energon -= UpgradeCosts.COSTS[this.itemIndex];
                    scores.save();
                    this.refreshEnergonTotal();
                    this.refreshDots();
                    this.refreshItemText();
                } else if (command.equals("hide buy_item_prompt") || command.equals("hide not_enough_energon") || command.equals("hide req_missing_prompt") || command.equals("hide already_purchased")) {
                    this.setSoftKeyIcons(0, 2);
                    this.setSoftKeys("purchase", back, back);
                }

                return super.handleCommand(widget, command);
            }
        }
    }

    /**
     * Dot i is highlighted with pressState 1 when it is the current item, and shows frame 1 when
     * item i is purchased. The loop runs over the dots' children, so purchased needs at least that
     * many entries.
     */
    private void refreshDots() {
        ScoreTable scores = this.engine.host.scores;
        Widget dots = (Widget) this.itemsByName.get("dots");

        Widget dot;
        for (int i = 0; i < dots.children.size(); ++i) {
            (dot = (Widget) dots.children.elementAt(i)).pressState = (short) (i == this.itemIndex ? 1 : 0);
            dot.frameIndex = (short) (scores.pageSet.purchased[i] ? 1 : 0);
        }

    }

    private void refreshArrows() {
        Widget leftArrow = (Widget) this.itemsByName.get("arrow_l");
        Widget rightArrow = (Widget) this.itemsByName.get("arrow_r");
        // Each arrow is disabled at its end of the range: index 0 on the left and index 18 on the
        // right.
        Screen.setArrowEnabled(leftArrow, this.itemIndex != 0);
        Screen.setArrowEnabled(rightArrow, this.itemIndex != 18);
        Screen.setArrowFrame(rightArrow, 0);
        Screen.setArrowFrame(leftArrow, 0);
    }

    private void refreshItemText() {
        // The 19 description ids line up with itemIndex, as do the name ids in getItemName.
        int[] descriptionIds = new int[]{210, 211, 212, 213, 214, 184, 185, 186, 179, 180, 189, 198, 199, 200, 201, 202, 219, 220, 192};
        ((Widget) this.itemsByName.get("Item name variable")).text = getItemName(this.itemIndex);
        Widget description = (Widget) this.itemsByName.get("Item Description Variable");
        description.text = Font.loadText(descriptionIds[this.itemIndex], null);
        description.computeLayout();
        Widget cost = (Widget) this.itemsByName.get("Cost:");
        // A purchased item shows a single space instead of a price. Otherwise the text is string
        // 187, a space and the cost number.
        if (this.engine.host.scores.pageSet.purchased[this.itemIndex]) {
            cost.text = new CompressedText(" ");
        } else {
            String costText = new StringBuffer().append(Font.loadText(187, null).toString()).append(" ").append(UpgradeCosts.COSTS[this.itemIndex]).toString();
            cost.text = new CompressedText(costText.toCharArray(), costText.length());
        }
    }

    private void refreshEnergonTotal() {
        ScoreTable scores = this.engine.host.scores;
        Widget total = (Widget) this.itemsByName.get("TOTAL ENERGON:");
        // With an egmask widget, the label and the number go into separate widgets. Without it,
        // both go into one string: string 215, a space and the energon count.
        if (this.itemsByName.containsKey("egmask")) {
            total.text = Font.loadText(215, null);
            total.computeLayout();
            Widget number;
            (number = (Widget) this.itemsByName.get("eg_number")).text = new CompressedText(Integer.toString(scores.energon));
            number.computeLayout();
        } else {
            String totalText = new StringBuffer().append(Font.loadText(215, null).toString()).append(" ").append(scores.energon).toString();
            total.text = new CompressedText(totalText.toCharArray(), totalText.length());
            total.computeLayout();
        }
    }

    // Animates the protoform over 500 ms to the body part of the selected upgrade.
    private void moveProtoform() {
        Widget target = null;
        // Items map to body parts by index: 10 and 18 to force, 11–15 to life, 0–4 to shield, 5–7
        // to gun, 8–9 to right-arm and 16–17 to weapon. Every index from 0 to 18 has a target.
        if (this.itemIndex == 10 || this.itemIndex == 18) {
            target = (Widget) this.itemsByName.get("force");
        } else if (this.itemIndex >= 11 && this.itemIndex <= 15) {
            target = (Widget) this.itemsByName.get("life");
        } else if (this.itemIndex >= 0 && this.itemIndex <= 4) {
            target = (Widget) this.itemsByName.get("shield");
        } else if (this.itemIndex >= 5 && this.itemIndex <= 7) {
            target = (Widget) this.itemsByName.get("gun");
        } else if (this.itemIndex >= 8 && this.itemIndex <= 9) {
            target = (Widget) this.itemsByName.get("right-arm");
        } else if (this.itemIndex >= 16 && this.itemIndex <= 17) {
            target = (Widget) this.itemsByName.get("weapon");
        }

        Widget protoform = (Widget) this.itemsByName.get("protoform");
        if (target != null) {
            // Any pending offset is folded into left and top first, so the motion starts from
            // where the protoform is now drawn.
            protoform.left += protoform.offsetX;
            protoform.top += protoform.offsetY;
            protoform.offsetX = 0;
            protoform.offsetY = 0;
            short targetLeft = target.left;
            short targetTop = target.top;
            if (500L > 0L) {
                // The motion starts at the protoform's position in fixed point and keeps the
                // target in sizeX and sizeY. frameIndex and frameCount hold the difference from
                // the motion's origin divided by 500; for example, a difference of 1000 gives 2.
                protoform.motion = new ObjectState(FixedMath.toFixed(protoform.left + protoform.offsetX), FixedMath.toFixed(protoform.top + protoform.offsetY));
                ObjectState motion = protoform.motion;
                long now = protoform.elapsedTime;
                motion.sizeX = FixedMath.toFixed(targetLeft);
                motion.sizeY = FixedMath.toFixed(targetTop);
                motion.dirty = true;
                if (500L > 0L) {
                    motion.frameIndex = (int) ((motion.sizeX - motion.originX) / 500L);
                    motion.frameCount = (int) ((motion.sizeY - motion.originY) / 500L);
                } else {
                    motion.originX = FixedMath.toInt(motion.sizeX);
                    motion.originY = FixedMath.toInt(motion.sizeY);
                    motion.dirty = false;
                }

                // endTime is set to the protoform's current elapsed time and startTime to 500 ms
                // later.
                motion.endTime = now;
                motion.startTime = now + 500L;
                protoform.motion.dirty = true;
                protoform.moving = true;
                return;
            }

            protoform.offsetX = (short) (targetLeft - protoform.left);
            protoform.offsetY = (short) (targetTop - protoform.top);
        }
    }

    private static CompressedText getItemName(int index) {
        int[] nameIds = new int[]{205, 206, 207, 208, 209, 181, 182, 183, 178, 190, 188, 193, 194, 195, 196, 197, 217, 218, 191};
        return Font.loadText(nameIds[index], null);
    }

    public final void updateItems(int elapsed) {
        // Both levels come from tables indexed by itemIndex, and a level of n shows the first n
        // children. For example, item 5 gives gauge level 3 (children 0–2 visible) and upgrade
        // level 1 (child 0 only).
        int[] gaugeLevels = new int[]{5, 5, 5, 5, 5, 3, 3, 3, 2, 2, 1, 5, 5, 5, 5, 5, 2, 2, 1};
        int[] upgradeLevels = new int[]{1, 2, 3, 4, 5, 1, 2, 3, 1, 2, 1, 1, 2, 3, 4, 5, 1, 2, 1};
        int gaugeLevel = gaugeLevels[this.itemIndex];
        Widget gauge = (Widget) this.itemsByName.get("jak_gauge");

        for (int i = 0; i < gauge.children.size(); ++i) {
            ((Widget) gauge.children.elementAt(i)).visible = gaugeLevel > i;
        }

        int upgradeLevel = upgradeLevels[this.itemIndex];
        Widget upgrade = (Widget) this.itemsByName.get("jak_upgrade");

        for (int i = 0; i < upgrade.children.size(); ++i) {
            ((Widget) upgrade.children.elementAt(i)).visible = upgradeLevel > i;
        }

        super.updateItems(elapsed);
    }

}
