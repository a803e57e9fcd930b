/*
 * Checks several small app parts under Robolectric, each test standing alone. The parts are:
 * Options lookup, merging and disk-cache digesting; Option equality by key; PerfLogger's enable
 * gate; the install-referrer proxy round trip through a Binder's onTransact; JSON encoding of a
 * Crashlytics report; and CompletionCallback settling a task. The helpers request() and report()
 * build the fixed inputs that the referrer and Crashlytics tests share. The logger test sets the
 * PerfLogger singleton's enabled flag back to false before it ends.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReportWithSessionId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import app.encoding.BytesEncoder;
import app.encoding.CompletionCallback;
import app.installreferrer.aidl.InstallReferrerService.InstallReferrerServiceStub.InstallReferrerServiceProxy;
import app.option.Option;
import app.option.Options;
import app.perf.log.PerfLogger;
import installreferrer.InstallReferrerBinderStub;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * Feeds the digest the key's bytes, then the value as four big-endian bytes (ByteBuffer's
     * default order); the byHand loop below repeats exactly this, so the two digests can be
     * compared.
     */
    private static final Option.KeyUpdater<Integer> INT_UPDATER = (keyBytes, value, digest) -> {
        digest.update(keyBytes);
        digest.update(ByteBuffer.allocate(4).putInt(value).array());
    };

    @Test
    public void optionsGetPutAllAndDigestEachKey() throws Exception {
        // The second argument is the default that get returns when nothing is stored under the
        // option.
        Option<Integer> width = new Option<>("width", 100, INT_UPDATER);
        Option<Integer> height = new Option<>("height", 50, INT_UPDATER);
        Options source = new Options();
        source.values.put(width, 300);
        source.values.put(height, 70);
        Options options = new Options();
        // Nothing is stored yet, so get falls back to height's default of 50.
        assertEquals(50, (int) options.get(height));
        // After putAll, the source's 300 and 70 are expected to win over the defaults of 100 and
        // 50.
        options.putAll(source);
        assertEquals(300, (int) options.get(width));
        assertEquals(70, (int) options.get(height));

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        options.updateDiskCacheKey(digest);
        MessageDigest byHand = MessageDigest.getInstance("SHA-256");
        // Rebuilds the expected digest from the stored pairs in index order, so the test holds
        // only if updateDiskCacheKey walks the values in that same order, once per key; the bound
        // 2 matches the two options put in.
        for (int i = 0; i < 2; i++) {
            Option<?> key = options.values.keyAt(i);
            byHand.update(key.key.getBytes(StandardCharsets.UTF_8));
            byHand.update(ByteBuffer.allocate(4).putInt((Integer) options.values.valueAt(i)).array());
        }
        assertArrayEquals(byHand.digest(), digest.digest());
    }

    @Test
    public void optionEqualByKeyAndEmptyKeyRefused() {
        Options options = new Options();
        options.values.put(new Option<>("width", 100, INT_UPDATER), 300);
        // A fresh Option.of with the same key string but another default finds the 300 stored
        // under the original Option, so lookup must match on the key string alone.
        assertEquals(300, (int) options.get(Option.of("width", 0)));
        assertEquals(Option.of("width", 1).hashCode(), Option.of("width", 2).hashCode());
        // An empty key is rejected when the option is made.
        assertThrows(IllegalArgumentException.class, () -> Option.of("", 1));
    }

    @Test
    public void perfLoggerLogsOnlyWhenEnabled() {
        PerfLogger logger = PerfLogger.getInstance();
        // enabled starts false here, so this call must write nothing; the later size check of 1
        // proves it.
        logger.info("hidden %d", 1);
        logger.enabled = true;
        logger.info("shown %d", 2);
        logger.enabled = false;
        // ShadowLog records Log calls; the logger is expected to write under this tag, at INFO
        // level, with the format arguments filled in.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebasePerformance");
        assertEquals(1, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("shown 2", logs.get(0).msg);
    }

    @Test
    public void installReferrerThroughProxyRecyclesParcels() throws Exception {
        Parcel[] seen = new Parcel[2];
        // Subclassed only to capture the data and reply parcels that pass through onTransact.
        InstallReferrerBinderStub store = new InstallReferrerBinderStub("utm_source=ad", 1700000000L, 1700000100L) {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                seen[0] = data;
                seen[1] = reply;
                return super.onTransact(code, data, reply, flags);
            }
        };
        // The proxy is expected to send the request bundle into the store's onTransact and read
        // the referrer bundle back from the reply.
        Bundle referrer = new InstallReferrerServiceProxy(store).getInstallReferrer(request());
        assertEquals("utm_source=ad", referrer.getString("install_referrer"));
        assertEquals(1700000000L, referrer.getLong("referrer_click_timestamp_seconds"));
        // A data size of 0 on both captured parcels is how this test detects that the proxy
        // recycled them after reading the reply.
        assertEquals(0, seen[0].dataSize());
        assertEquals(0, seen[1].dataSize());
    }

    @Test
    public void nullReplyBundleGivesNull() throws Exception {
        // A store built with a null referrer and zero timestamps is expected to make the proxy
        // return null, not an empty Bundle.
        assertNull(new InstallReferrerServiceProxy(new InstallReferrerBinderStub(null, 0, 0)).getInstallReferrer(request()));
    }

    @Test
    public void bytesEncoderGivesUtf8Json() {
        byte[] bytes = BytesEncoder.INSTANCE.apply(report());
        // The expected text fixes the field order and leaves out every field the builder did not
        // set; the ü comes out right only if the encoder wrote UTF-8.
        assertEquals("{\"sdkVersion\":\"18.3.1\",\"gmpAppId\":\"1:42:android:ab\",\"platform\":4,\"installationUuid\":\"für-1\"}",
                new String(bytes, StandardCharsets.UTF_8));
    }

    @Test
    public void completionCallbackCompletesOrFailsItsTask() {
        CrashlyticsReportWithSessionId sent = CrashlyticsReportWithSessionId.create(report(), "session-1");
        TaskCompletionSource<CrashlyticsReportWithSessionId> done = new TaskCompletionSource<>();
        // A null error means success: the task completes with the very same report object, checked
        // by identity.
        new CompletionCallback(done, sent).onSchedule(null);
        assertSame(sent, done.getTask().getResult());
        TaskCompletionSource<CrashlyticsReportWithSessionId> failed = new TaskCompletionSource<>();
        IOException error = new IOException("offline");
        // A non-null error fails the task with that exact exception.
        new CompletionCallback(failed, sent).onSchedule(error);
        assertSame(error, failed.getTask().getException());
    }

    private static Bundle request() {
        Bundle request = new Bundle();
        request.putString("package_name", "com.app.ai.art.generator");
        return request;
    }

    private static CrashlyticsReport report() {
        return CrashlyticsReport.builder().setSdkVersion("18.3.1").setGmpAppId("1:42:android:ab")
                .setPlatform(4).setInstallationUuid("für-1").build();
    }
}
