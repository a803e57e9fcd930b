/*
 * Turns a crash report into JSON text using a Firebase JSON encoder on which only
 * CrashlyticsReport is registered.
 */
package app.encoding;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

/**
 * Writes a crash report as JSON, the form {@link BytesEncoder} sends.
 */
public final class ReportJsonTransform {

	/**
	 * One shared instance serves all callers.
	 */
	public static final ReportJsonTransform INSTANCE = new ReportJsonTransform();

	/**
	 * Built once per instance. The registered encoder writes only these four report fields, so any
	 * other report data is left out of the JSON.
	 */
	private final DataEncoder encoder = new JsonDataEncoderBuilder()
			.registerEncoder(CrashlyticsReport.class, (ObjectEncoder<CrashlyticsReport>) (report, context) -> context
					.add(FieldDescriptor.of("sdkVersion"), report.getSdkVersion())
					.add(FieldDescriptor.of("gmpAppId"), report.getGmpAppId())
					.add(FieldDescriptor.of("platform"), report.getPlatform())
					.add(FieldDescriptor.of("installationUuid"), report.getInstallationUuid()))
			.build();

	public String reportToJson(CrashlyticsReport report) {
		return encoder.encode(report);
	}
}
