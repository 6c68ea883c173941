package com.norribex.meterboxprobes.bean;

/**
 * EventBus message MainActivity subscribes to; it carries nothing.
 */
public class MeterboxEvent {
}
