/*
 * Empty Gson target, so live_streams deserializes without mapping any members.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.stream;

@SuppressWarnings("unused")
public class MDLiveStreams {
}
