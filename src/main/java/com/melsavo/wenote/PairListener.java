/*
 * A callback that receives two values, a source and an argument.
 */
package com.melsavo.wenote;

public interface PairListener<S, A> {
    void accept(S s, A a);
}
