/*
 * Callback through which a standings page reports the user's rank and score along with its page
 * index.
 */
package com.mironor.quinielacaliente.groups.grouptable;

import com.mironor.quinielacaliente.data.GroupTableRow;

public interface OnUserPositionListener {
    public void onUserPositionReceived(int position,GroupTableRow groupTableRow);
}
