// Stand-in for ExoPlayer 2 (2.x before 2.19 is not served): the factory of data sources media is read
// through; the player stand-in reads nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
