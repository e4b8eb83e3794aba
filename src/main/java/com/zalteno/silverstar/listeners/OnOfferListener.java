/*
 * A single callback that hands over the Offer that was clicked.
 */
package com.zalteno.silverstar.listeners;

import com.zalteno.silverstar.models.Offer;

public interface OnOfferListener {
    void onOfferClick(Offer offer);
}
