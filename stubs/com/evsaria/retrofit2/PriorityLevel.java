/*
 * Stand-in for the ttnet Retrofit fork's request priority.
 */
package com.evsaria.retrofit2;

public enum PriorityLevel {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
