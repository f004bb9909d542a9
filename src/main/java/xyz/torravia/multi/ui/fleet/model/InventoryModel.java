/*
 * Immutable snapshot of an inventory panel: account id, title, item cells, money text and an
 * optional note.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Inventory panel view model. */
public final class InventoryModel {
    public final String accountId;
    public final String title;
    public final List<ItemCell> cells;
    public final String moneyText;
    public final String noteText; // May be null.

    public InventoryModel(String accountId, String title, List<ItemCell> cells,
                          String moneyText, String noteText) {
        this.accountId = Objects.requireNonNull(accountId, "accountId");
        this.title = Objects.requireNonNull(title, "title");
        Objects.requireNonNull(cells, "cells");
        // Copies the caller's list, so later changes to it do not reach this model, and wraps the
        // copy read-only; an empty input uses the shared immutable empty list instead of
        // allocating a copy.
        this.cells = cells.isEmpty()
                ? Collections.<ItemCell>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(cells));
        this.moneyText = Objects.requireNonNull(moneyText, "moneyText");
        this.noteText = noteText;
    }
}
