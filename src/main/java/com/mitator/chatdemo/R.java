package com.mitator.chatdemo;

public final class R {
    private R() {
        /* Hide constructor */
    }
}
