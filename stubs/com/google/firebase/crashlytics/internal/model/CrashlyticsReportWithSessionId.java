/*
 * Stand-in for Firebase Crashlytics' CrashlyticsReportWithSessionId (firebase-crashlytics is not
 * served): a report paired with the id of the session it belongs to.
 */
package com.google.firebase.crashlytics.internal.model;

public final class CrashlyticsReportWithSessionId {

    private final CrashlyticsReport report;
    private final String sessionId;

    private CrashlyticsReportWithSessionId(CrashlyticsReport report, String sessionId) {
        this.report = report;
        this.sessionId = sessionId;
    }

    public static CrashlyticsReportWithSessionId create(CrashlyticsReport report, String sessionId) {
        return new CrashlyticsReportWithSessionId(report, sessionId);
    }
}
