/*
 * Only forwards context and packet type to BaseRequest; adds nothing else.
 */
package com.mivinex.plugin.statistics.objects;

import android.content.Context;

public class LogRequest extends BaseRequest {
    public LogRequest(Context context, short type) {
        super(context, type);
    }
}
