package com.privozo.game.com;

import java.util.Vector;

/**
 * STAND-IN for the operator's billing service, which cannot be had here. Every request is
 * answered unpaid: nothing is charged and no purchase flag is set. It keeps the items asked for.
 */
public final class Payment {
    public Vector requests = new Vector();

    /** Asks the billing service for item; the answer is always false, unpaid. */
    public final boolean pay(int item) {
        requests.addElement(Integer.valueOf(item));
        System.out.println("计费 " + item + ": 未支付");
        return false;
    }
}
