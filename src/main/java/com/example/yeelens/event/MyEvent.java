package com.example.yeelens.event;

import android.os.Bundle;

/**
 * An EventBus event: a name and an optional Bundle.
 */
public class MyEvent {
    private String name;
    private Bundle bundle;

    public MyEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Bundle get_bundle() {
        return bundle;
    }

    public void set_bundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
