// Stand-in for the protected EMV kernel wrapper's transaction outcome (not in the sources): the outcomes its code names.
package com.s.az;

public enum TransactionStatus {
    ABORTED,
    COMPLETED,
    DECLINED,
    SELECTAGAIN,
    TRYNEXT
}
