/*
 * Event object holding one private IP string, with no accessors.
 */
package com.example.yeelens.event;

/**
 * wifi信息
 */
public class WifiEvent {

    private String ip;
}
