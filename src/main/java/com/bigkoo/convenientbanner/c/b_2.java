package com.bigkoo.convenientbanner.c;

/**
 * Single-method callback that receives one int named current.
 */
public interface b_2 {
    void b_(int current);
}
