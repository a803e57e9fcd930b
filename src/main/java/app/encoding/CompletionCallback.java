/*
 * Turns a transport schedule result into a Task outcome. A failed schedule fails the pending
 * TaskCompletionSource with the transport's exception, and a successful one completes it with the
 * report it was built for.
 */
package app.encoding;

import com.google.android.datatransport.TransportScheduleCallback;

import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReportWithSessionId;

public final class CompletionCallback implements TransportScheduleCallback {

	public final TaskCompletionSource<CrashlyticsReportWithSessionId> callback;
	public final CrashlyticsReportWithSessionId request;

	@Override // com.google.android.datatransport.TransportScheduleCallback
	public final void onSchedule(Exception exc) {
		if (exc != null) {
			callback.trySetException(exc);
		} else {
			callback.trySetResult(request);
		}
	}

	public CompletionCallback(TaskCompletionSource<CrashlyticsReportWithSessionId> callback, CrashlyticsReportWithSessionId request) {
		this.callback = callback;
		this.request = request;
	}
}
