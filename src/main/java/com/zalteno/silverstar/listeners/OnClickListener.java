/*
 * A single callback that hands over the Category that was clicked.
 */
package com.zalteno.silverstar.listeners;

import com.zalteno.silverstar.models.Category;

public interface OnClickListener {
    void OnClick(Category category);
}
