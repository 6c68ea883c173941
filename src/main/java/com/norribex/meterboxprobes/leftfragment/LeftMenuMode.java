/*
 * Declares the ten left-menu modes, with NO first.
 */
package com.norribex.meterboxprobes.leftfragment;

public enum LeftMenuMode {
    NO,
	Standard,
	AirVolume,
	AirVolume2,
	Cold,
	Hot,
	Temperature,
	Mildew,
	Airtightness,
	ColdAndHot,
}
