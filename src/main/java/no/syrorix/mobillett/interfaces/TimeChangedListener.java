/*
 * A single callback that receives a Context when a time change is reported.
 */
package no.syrorix.mobillett.interfaces;

import android.content.Context;

public interface TimeChangedListener {

    void onTimeChanged(Context context);
}
