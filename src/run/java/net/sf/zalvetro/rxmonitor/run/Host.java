/*
 * The constructor parses the scenario into blocks keyed by their start second. start builds the
 * SIM subscriptions and per-SIM managers from the first block, applies second 0, and only then
 * creates the service and the activity. Each advance step raises the current second, re-applies
 * the block in force, and idles the main looper for one simulated second. apply sets network and
 * location state straight into the shadows, but cells go through mCells, which each SIM's manager
 * hands to cell-info callbacks when the app asks for them.
 */
package net.sf.zalvetro.rxmonitor.run;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import net.sf.zalvetro.rxmonitor.MainActivity;
import net.sf.zalvetro.rxmonitor.MonitorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.CellSignalStrengthWcdmaBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Does the host's part that a phone does for the app: grants the permissions, fills Robolectric's
 * telephony, subscription and location shadows from a scenario file, creates and binds the real
 * MonitorService, launches the real MainActivity and advances time. It is not a test; the runner
 * and the tests start the app through it.
 *
 * A scenario is a text file of blocks. "at S" starts the block that holds from second S until the
 * next block; lines of a block (fields separated by blanks, network types by their
 * TelephonyManager.NETWORK_TYPE_ names, REG and CONN as 0/1 and the platform's connection status):
 *   sim SLOT MCCMNC NAME VOICE_TYPE DATA_TYPE
 *   loc LATITUDE LONGITUDE ACCURACY
 *   lte SIM REG CONN MCC MNC TAC CI PCI EARFCN BANDWIDTH RSRP RSRQ RSSNR TA
 *   nr SIM REG CONN MCC MNC TAC NCI PCI NRARFCN SSRSRP SSRSRQ SSSINR
 *   wcdma SIM REG CONN MCC MNC LAC CID PSC UARFCN RSSI RSCP ECNO
 *   gsm SIM REG CONN MCC MNC LAC CID BSIC ARFCN RSSI BER TA
 *   cdma SIM REG CONN NID SID BSID LONGITUDE LATITUDE CDMA_DBM CDMA_ECIO EVDO_DBM EVDO_ECIO EVDO_SNR
 *   tdscdma SIM REG CONN MCC MNC LAC CID CPID UARFCN RSSI BER RSCP
 * The SIMs of the first block are the phone's SIM slots for the whole run.
 */
public class Host {
    /**
     * TreeMap so that floorEntry can find the block in force at any second.
     */
    private final TreeMap<Integer, List<String[]>> mBlocks = new TreeMap<>();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final TelephonyManager mTelephonyManager = mApp.getSystemService(TelephonyManager.class);
    private final LocationManager mLocationManager = mApp.getSystemService(LocationManager.class);
    /**
     * Keyed by slot number; filled in start and looked up by apply for each sim line.
     */
    private final Map<Integer, TelephonyManager> mSimManagers = new TreeMap<>();
    /**
     * apply replaces this map each time and never changes a map it has published. Each manager
     * reads it when a request arrives, so a callback gets the cells of the latest applied second.
     */
    private Map<Integer, List<CellInfo>> mCells = new TreeMap<>();
    /**
     * Second 0 is the state set by start; each advance step raises this by one.
     */
    private int mSecond;
    public MonitorService service;
    public ActivityController<MainActivity> activity;

    public Host(String scenarioFile) throws IOException {
        List<String[]> block = null;
        for (String line : Files.readAllLines(Paths.get(scenarioFile))) {
            // A blank line splits to a single empty field, which the next check skips along with #
            // lines. For example, "  at 30" gives at and 30.
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) continue;
            // Every other line joins the block of the latest at line, so a scenario must begin
            // with one. A repeated second replaces the earlier block in mBlocks.
            if (f[0].equals("at")) {
                block = new ArrayList<>();
                mBlocks.put(Integer.parseInt(f[1]), block);
            } else {
                block.add(f);
            }
        }
    }

    /** Grants the permissions, sets up the SIMs and starts the service and the activity. */
    public MainActivity start() {
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        List<SubscriptionInfo> subscriptions = new ArrayList<>();
        // Only sim lines in the first block create subscriptions. A sim line in a later block must
        // name one of these slots, because apply looks its manager up in mSimManagers.
        for (String[] f : mBlocks.firstEntry().getValue()) {
            if (!f[0].equals("sim")) continue;
            int slot = Integer.parseInt(f[1]);
            // The subscription id equals the slot, and the slot index is one less. MCCMNC splits
            // after three digits; for example, slot 2 with 26201 gives id 2, index 1, MCC 262 and
            // MNC 01.
            subscriptions.add(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(slot)
                    .setSimSlotIndex(slot - 1).setMcc(f[2].substring(0, 3)).setMnc(f[2].substring(3))
                    .setDisplayName(f[3]).setCarrierName(f[3]).buildSubscriptionInfo());
            // The shadow keeps one callback cell list for all managers, so each SIM's manager
            // answers with that SIM's cells itself.
            TelephonyManager manager = new TelephonyManager(mApp, slot) {
                @Override
                public void requestCellInfoUpdate(Executor executor, CellInfoCallback callback) {
                    // A slot with no cell lines in the current block answers with an empty list.
                    List<CellInfo> cells = mCells.getOrDefault(slot, new ArrayList<>());
                    // The answer is delivered on the caller's executor rather than run inline.
                    executor.execute(() -> callback.onCellInfo(cells));
                }
            };
            shadowOf(mTelephonyManager).setTelephonyManagerForSubscriptionId(slot, manager);
            mSimManagers.put(slot, manager);
        }
        shadowOf(mApp.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(subscriptions);
        // Subscription 1 is the default for data, which is why apply also copies SIM 1's network
        // state onto the default manager.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        // Applying second 0 before the service exists means its first readings already find SIMs,
        // location and cells. This needs a block at second 0 or earlier.
        apply(0);

        service = Robolectric.buildService(MonitorService.class).create().get();
        // Any bindService naming MonitorService gets this instance's binder, so the activity talks
        // to the same service object held in the service field.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, MonitorService.class), service.onBind(null));
        // The main looper is idled after setup, so work posted during the activity's lifecycle
        // runs before start returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.get();
    }

    /** Lets the given number of seconds pass, the phone's state following the scenario. */
    public void advance(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // The second is raised before apply, so advance(1) right after start applies second 1.
            mSecond++;
            apply(mSecond);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    private void apply(int second) {
        // floorEntry picks the latest block that starts at or before this second. For example,
        // with blocks at 0 and 30, seconds 0 to 29 use the first and 30 onward the second.
        List<String[]> block = mBlocks.floorEntry(second).getValue();
        // Built fresh and swapped in at the end, so a list a callback already received is never
        // changed under it.
        Map<Integer, List<CellInfo>> cells = new TreeMap<>();
        for (String[] f : block) {
            if (f[0].equals("sim")) {
                TelephonyManager manager = mSimManagers.get(Integer.parseInt(f[1]));
                int voiceType = networkType(f[4]);
                int dataType = networkType(f[5]);
                for (TelephonyManager m : f[1].equals("1") ? List.of(manager, mTelephonyManager) : List.of(manager)) {
                    shadowOf(m).setNetworkOperator(f[2]);
                    shadowOf(m).setNetworkOperatorName(f[3]);
                    shadowOf(m).setVoiceNetworkType(voiceType);
                    shadowOf(m).setDataNetworkType(dataType);
                    shadowOf(m).setDataState(TelephonyManager.DATA_CONNECTED);
                }
            } else if (f[0].equals("loc")) {
                // Both providers get a new fix with the current time on every applied second, even
                // when the loc line has not changed.
                for (String provider : List.of(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                    Location location = new Location(provider);
                    location.setLatitude(Double.parseDouble(f[1]));
                    location.setLongitude(Double.parseDouble(f[2]));
                    // Network accuracy is five times the given value; for example, 10 gives 10 for
                    // GPS and 50 for network.
                    location.setAccuracy(Float.parseFloat(f[3]) * (provider.equals(LocationManager.GPS_PROVIDER) ? 1 : 5));
                    location.setTime(System.currentTimeMillis());
                    shadowOf(mLocationManager).simulateLocation(location);
                }
            } else {
                cells.computeIfAbsent(Integer.parseInt(f[1]), k -> new ArrayList<>()).add(cell(f));
            }
        }
        mCells = cells;
    }

    private static int networkType(String name) {
        try {
            // A name such as LTE resolves to TelephonyManager.NETWORK_TYPE_LTE; an unknown name
            // throws IllegalArgumentException carrying that name.
            return TelephonyManager.class.getField("NETWORK_TYPE_" + name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(name);
        }
    }

    private static CellInfo cell(String[] f) {
        // Only the text 1 counts as registered; any other value means not registered.
        boolean registered = f[2].equals("1");
        int connection = Integer.parseInt(f[3]);
        // v mirrors f by index, so each case uses the scenario's field positions, and the entries
        // before the numeric start stay 0. Parsing through long accepts values beyond int range
        // but keeps only their low 32 bits, which is why NR reads its NCI from f[7] as a long.
        int[] v = new int[f.length];
        // CDMA has no MCC/MNC: its NID and SID stand in those fields.
        for (int i = f[0].equals("cdma") ? 4 : 6; i < f.length; i++) v[i] = (int) Long.parseLong(f[i]);
        switch (f[0]) {
            case "lte":
                // LTE fields: 6 TAC, 7 CI, 8 PCI, 9 EARFCN, 10 bandwidth, 11 RSRP, 12 RSRQ, 13
                // RSSNR, 14 TA; no CQI is set.
                return CellInfoLteBuilder.newBuilder().setRegistered(registered).setCellConnectionStatus(connection)
                        .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc(f[4]).setMnc(f[5]).setTac(v[6])
                                .setCi(v[7]).setPci(v[8]).setEarfcn(v[9]).setBandwidth(v[10]).build())
                        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(v[11]).setRsrq(v[12])
                                .setRssnr(v[13]).setTimingAdvance(v[14]).build()).build();
            case "nr":
                return CellInfoNrBuilder.newBuilder().setRegistered(registered).setCellConnectionStatus(connection)
                        .setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc(f[4]).setMnc(f[5]).setTac(v[6])
                                .setNci(Long.parseLong(f[7])).setPci(v[8]).setNrarfcn(v[9]).build())
                        .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(v[10]).setSsRsrq(v[11])
                                .setSsSinr(v[12]).build()).build();
            case "wcdma":
                return CellInfoWcdmaBuilder.newBuilder().setRegistered(registered).setCellConnectionStatus(connection)
                        .setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setMcc(f[4]).setMnc(f[5]).setLac(v[6])
                                .setCid(v[7]).setPsc(v[8]).setUarfcn(v[9]).build())
                        .setCellSignalStrength(CellSignalStrengthWcdmaBuilder.newBuilder().setRssi(v[10]).setRscp(v[11])
                                .setEcno(v[12]).build()).build();
            case "gsm":
                return CellInfoGsmBuilder.newBuilder().setRegistered(registered).setCellConnectionStatus(connection)
                        .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc(f[4]).setMnc(f[5]).setLac(v[6])
                                .setCid(v[7]).setBsic(v[8]).setArfcn(v[9]).build())
                        .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(v[10]).setBer(v[11])
                                .setTimingAdvance(v[12]).build()).build();
            // Robolectric has no builders for these two; the platform's own constructors serve.
            case "cdma":
                // Timestamp 0 and null operator names; v[9] to v[13] are CDMA dBm, CDMA Ec/Io,
                // EVDO dBm, EVDO Ec/Io and EVDO SNR, in that order.
                return new CellInfoCdma(connection, registered, 0L,
                        new CellIdentityCdma(v[4], v[5], v[6], v[7], v[8], null, null),
                        new CellSignalStrengthCdma(v[9], v[10], v[11], v[12], v[13]));
            case "tdscdma":
                // MCC and MNC stay strings. Fields 10 to 12 are passed as RSSI, bit error rate and
                // RSCP, in the scenario's order.
                return new CellInfoTdscdma(connection, registered, 0L,
                        new CellIdentityTdscdma(f[4], f[5], v[6], v[7], v[8], v[9], null, null, Collections.emptyList(), null),
                        new CellSignalStrengthTdscdma(v[10], v[11], v[12]));
            default:
                throw new IllegalArgumentException(f[0]);
        }
    }
}
