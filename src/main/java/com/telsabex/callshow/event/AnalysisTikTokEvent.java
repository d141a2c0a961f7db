/*
 * Empty marker event; the class alone identifies it, with no data.
 */
package com.telsabex.callshow.event;

public class AnalysisTikTokEvent {
}
