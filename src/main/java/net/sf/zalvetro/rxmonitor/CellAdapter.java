/*
 * Turns MyCellInfo records into list rows, and on request opens a help dialog for the radio
 * technology of one row. getView tests the record's runtime type (CDMA, GSM, WCDMA, LTE, TD-SCDMA
 * or NR) in an instanceof chain and colours the type label. It then fills three text rows: area
 * identity, cell and channel details, and signal readings. Each row is built in a
 * SpannableStringBuilder from only the values that pass their sentinel and range checks, with
 * padString placing separators, and a row that ends up empty is hidden. Channel numbers go through
 * the get*ARFCNString helpers, which return frequency text or "" so the caller can fall back to
 * the bare number.
 */
package net.sf.zalvetro.rxmonitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.telephony.CellInfo;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

/**
 * Backs the list with MyCellInfo records of mixed subtypes. Both getView and showCellHelp dispatch
 * on the concrete subtype, so a new subtype needs its own branch in each method or its rows and
 * help dialog stay blank.
 */
public class CellAdapter extends ArrayAdapter<MyCellInfo> {
	/**
	 * Holds the same context passed to super. Every string, colour and resource lookup goes
	 * through it, while getContext() is used for inflation and for building dialogs; the two point
	 * to one object.
	 */
	private Context mContext;

	/**
	 * Resource id 0 is passed because getView is overridden and inflates R.layout.list_item
	 * itself. The backing list starts empty, so no rows exist until records are added through
	 * ArrayAdapter's add or addAll.
	 */
	public CellAdapter(Context context) {
		super(context, 0, new ArrayList<MyCellInfo>());
		mContext = context;
	}

	/**
	 * Builds or refills one row. A recycled convertView still shows the previous record's text,
	 * colours and visibility, so each branch sets each of its views either VISIBLE with new
	 * content or GONE. Dropping one of those calls would leave stale values from another cell in
	 * the row. typeColor, chosen inside the branch, is reused for the SIM tag and for the
	 * connection label after the branches.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCellInfo myCellInfo = getItem(position);
		// A non-null convertView is refilled in place. Otherwise the row is inflated with
		// attachToRoot false, so the parent supplies layout parameters but the list widget
		// attaches the row itself.
		View listItem = convertView;
		if (listItem == null)
			listItem = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);

		// Stays 0 unless one of the type branches below assigns a colour. The connection block
		// after the chain reads it.
		int typeColor = 0;

		// CDMA rows use a single colour resource for both themes. The other branches pick a light
		// or dark variant from MainActivity's theme flag.
		if (myCellInfo instanceof MyCellInfoCdma) {
			MyCellInfoCdma myCellInfoCdma = (MyCellInfoCdma)myCellInfo;
			// The same three lookups (type, SIM, three info rows) repeat in every branch, because
			// the row layout is shared by all technologies.
			TextView type = (TextView) listItem.findViewById(R.id.list_type);
			type.setText(mContext.getString(R.string.cdma));
			typeColor = ResourcesCompat.getColor(mContext.getResources(), R.color.cellCDMA, null);
			type.setTextColor(typeColor);
			TextView sim = (TextView) listItem.findViewById(R.id.list_sim);
			// SIM index 0 hides the tag. Any other value shows as "SIM" plus the number, so 2
			// gives "SIM2", drawn in the type colour.
			if(myCellInfo.getSIM() == 0) {
				sim.setVisibility(View.GONE);
			}else {
				sim.setText("SIM"+Integer.toString(myCellInfo.getSIM()));
				sim.setTextColor(typeColor);
				sim.setVisibility(View.VISIBLE);
			}
			// First row: network identity numbers. Each value is appended only when it is neither
			// Integer.MAX_VALUE, which the code treats as "not reported", nor negative. padString
			// runs before each append, so the values end up two spaces apart with no leading gap.
			SpannableStringBuilder combined = new SpannableStringBuilder();
			int sid = myCellInfoCdma.getCellIdentity().getSystemId();
			// With sid 4 and nid MAX_VALUE, only the sid text is appended; the nid step is skipped
			// and adds no separator.
			if(sid != Integer.MAX_VALUE && sid >= 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_sid), sid));
			}
			int nid = myCellInfoCdma.getCellIdentity().getNetworkId();
			if(nid != Integer.MAX_VALUE && nid >= 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_nid), nid));
			}
			int bsid = myCellInfoCdma.getCellIdentity().getBasestationId();
			if(bsid != Integer.MAX_VALUE && bsid >= 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_bsid), bsid));
			}
			TextView info1 = (TextView) listItem.findViewById(R.id.list_info1);
			// An empty builder means no field passed its check. The row is then collapsed with
			// GONE rather than left as a blank line or showing a recycled row's old text.
			if(combined.length() != 0) {
				info1.setText(combined);
				info1.setVisibility(View.VISIBLE);
			}else {
				info1.setVisibility(View.GONE);
			}

			// Second row, reusing the variable with a fresh builder so the first row's text does
			// not carry over.
			combined = new SpannableStringBuilder();
			int lat = myCellInfoCdma.getCellIdentity().getLatitude();
			// Only the MAX_VALUE test applies here. Negative coordinates must pass, so there is no
			// >= 0 test as for the IDs above.
			if(lat != Integer.MAX_VALUE) {
				padString(combined);
				// Converts from quarter arc-seconds to degrees. For example, 162000 / 4 / 3600 =
				// 11.25; south and west are negative.
				combined.append(String.format(mContext.getString(R.string.cell_latitude), (double)lat / 4 / 3600));
			}
			// Uses the same division as latitude: -324000 / 4 / 3600 = -22.5.
			int lon = myCellInfoCdma.getCellIdentity().getLongitude();
			if(lon != Integer.MAX_VALUE) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_longitude), (double)lon / 4 / 3600));
			}
			TextView info2 = (TextView) listItem.findViewById(R.id.list_info2);
			if(combined.length() != 0) {
				info2.setText(combined);
				info2.setVisibility(View.VISIBLE);
			}else {
				info2.setVisibility(View.GONE);
			}

			// Third row: signal readings. The three dBm values also reject 0, so a zero reading
			// counts as absent. The Ec/Io and SNR values accept 0 and any negative number.
			combined = new SpannableStringBuilder();
			int dBm = myCellInfoCdma.getCellSignalStrength().getDbm();
			// For example, -85 is shown, while 0 or MAX_VALUE leave this field out.
			if(dBm != Integer.MAX_VALUE && dBm != 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_dbm), dBm));
			}
			int cdmaDBm = myCellInfoCdma.getCellSignalStrength().getCdmaDbm();
			if(cdmaDBm != Integer.MAX_VALUE && cdmaDBm != 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_cdma_dbm), cdmaDBm));
			}
			// Ec/Io is divided by 10 before formatting, so -75 becomes -7.5.
			int ecio = myCellInfoCdma.getCellSignalStrength().getCdmaEcio();
			if(ecio != Integer.MAX_VALUE) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_cdma_ecio), (double)ecio / 10));
			}
			int evdoDbm = myCellInfoCdma.getCellSignalStrength().getEvdoDbm();
			if(evdoDbm != Integer.MAX_VALUE && evdoDbm != 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_evdo_dbm), evdoDbm));
			}
			// EV-DO Ec/Io uses the same tenths scaling, so -120 gives -12.0.
			int evdoEcio = myCellInfoCdma.getCellSignalStrength().getEvdoEcio();
			if(evdoEcio != Integer.MAX_VALUE) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_evdo_ecio), (double)evdoEcio / 10));
			}
			// SNR is passed through as an integer with no scaling. Only MAX_VALUE is filtered.
			int evdoSnr = myCellInfoCdma.getCellSignalStrength().getEvdoSnr();
			if(evdoSnr != Integer.MAX_VALUE) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_evdo_snr), evdoSnr));
			}
			// Named info3 but bound to R.id.list_signal, the row the other branches also fill with
			// signal readings.
			TextView info3 = (TextView) listItem.findViewById(R.id.list_signal);
			if(combined.length() != 0) {
				info3.setText(combined);
				info3.setVisibility(View.VISIBLE);
			}else {
				info3.setVisibility(View.GONE);
			}
		}else if (myCellInfo instanceof MyCellInfoGsm) {
			// GSM branch. From here on the type colour depends on
			// MainActivity.getMain().isDarkTheme(), which is called directly, so the main activity
			// accessor must return an object whenever rows are drawn.
			MyCellInfoGsm myCellInfoGsm = (MyCellInfoGsm)myCellInfo;
			TextView type = (TextView) listItem.findViewById(R.id.list_type);
			type.setText(mContext.getString(R.string.gsm));
			if(MainActivity.getMain().isDarkTheme())
				typeColor = ResourcesCompat.getColor(mContext.getResources(), R.color.cellGSMDark, null);
			else
				typeColor = ResourcesCompat.getColor(mContext.getResources(), R.color.cellGSMLight, null);
			type.setTextColor(typeColor);
			TextView sim = (TextView) listItem.findViewById(R.id.list_sim);
			// Same SIM-tag rule as in the CDMA branch: 0 hides it, anything else shows "SIM" plus
			// the index in the type colour.
			if(myCellInfo.getSIM() == 0) {
				sim.setVisibility(View.GONE);
			}else {
				sim.setText("SIM"+Integer.toString(myCellInfo.getSIM()));
				sim.setTextColor(typeColor);
				sim.setVisibility(View.VISIBLE);
			}
			// MCC and MNC arrive as strings and are shown whenever they are non-null. Unlike the
			// numeric fields, they get no range check.
			SpannableStringBuilder combined = new SpannableStringBuilder();
			String smallStr = myCellInfoGsm.getCellIdentity().getMccString();
			if(smallStr != null) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_mcc_str), smallStr));
			}
			smallStr = myCellInfoGsm.getCellIdentity().getMncString();
			if(smallStr != null) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_mnc_str), smallStr));
			}
			// LAC follows the usual numeric rule: it is skipped when it is MAX_VALUE or negative.
			int lac = myCellInfoGsm.getCellIdentity().getLac();
			if(lac != Integer.MAX_VALUE && lac >= 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_lac), lac));
			}
			TextView info1 = (TextView) listItem.findViewById(R.id.list_info1);
			if(combined.length() != 0) {
				info1.setText(combined);
				info1.setVisibility(View.VISIBLE);
			}else {
				info1.setVisibility(View.GONE);
			}

			// Second row: cell id, channel and BSIC.
			combined = new SpannableStringBuilder();
			int cid = myCellInfoGsm.getCellIdentity().getCid();
			if(cid != Integer.MAX_VALUE && cid >= 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_cid), cid));
			}
			// getARFCNString supplies the frequency text. A non-empty result selects the detailed
			// format; "" falls back to the format with the number alone. For example, 50 yields
			// 900.0 uplink and 945.0 downlink.
			int arfcn = myCellInfoGsm.getCellIdentity().getArfcn();
			if(arfcn != Integer.MAX_VALUE && arfcn >= 0) {
				smallStr = getARFCNString(arfcn);
				if(smallStr.length() > 0) {
					padString(combined);
					combined.append(String.format(mContext.getString(R.string.cell_arfcn_details), arfcn, smallStr));
				}else {
					padString(combined);
					combined.append(String.format(mContext.getString(R.string.cell_arfcn), arfcn));
				}
			}
			int bsic = myCellInfoGsm.getCellIdentity().getBsic();
			// BSIC must fit in six bits (0 to 63). It is printed as its upper three bits (bsic /
			// 8) and lower three bits (bsic % 8), so 43 prints as 5 and 3.
			if(bsic != Integer.MAX_VALUE && bsic >= 0 && bsic < 64) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_bsic), bsic / 8, bsic % 8));
			}
			TextView info2 = (TextView) listItem.findViewById(R.id.list_info2);
			if(combined.length() != 0) {
				info2.setText(combined);
				info2.setVisibility(View.VISIBLE);
			}else {
				info2.setVisibility(View.GONE);
			}

			combined = new SpannableStringBuilder();
			// Although the variable is named rxlev, the value is getDbm(). Only -110 to -47
			// inclusive is shown, so readings outside that window are dropped, not clamped.
			int rxlev = myCellInfoGsm.getCellSignalStrength().getDbm();
			if(rxlev != Integer.MAX_VALUE && rxlev >= -110 && rxlev <= -47) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_rxlev), rxlev));
			}
			// The bit error rate is accepted only from 0 to 7. It selects one of eight text
			// resources printed next to the number.
			int rxqual = myCellInfoGsm.getCellSignalStrength().getBitErrorRate();
			if(rxqual != Integer.MAX_VALUE && rxqual != 99 && rxqual >= 0 && rxqual <= 7) {
				padString(combined);
				// rxqual0 is the starting value and the switch default keeps it, which is how 0
				// gets its own resource without a case of its own.
				int rxqualRes = R.string.cell_rxqual0;
				switch(rxqual) {
					case 1: rxqualRes = R.string.cell_rxqual1; break;
					case 2: rxqualRes = R.string.cell_rxqual2; break;
					case 3: rxqualRes = R.string.cell_rxqual3; break;
					case 4: rxqualRes = R.string.cell_rxqual4; break;
					case 5: rxqualRes = R.string.cell_rxqual5; break;
					case 6: rxqualRes = R.string.cell_rxqual6; break;
					case 7: rxqualRes = R.string.cell_rxqual7; break;
					default: break;
				}
				combined.append(String.format(mContext.getString(R.string.cell_rxqual), rxqual, mContext.getString(rxqualRes)));
			}
			// Timing advance is accepted from 0 to 63 and printed three ways: the raw value, ta *
			// 550 and ta * 0.34. For ta 3 these are 3, 1650.0 and about 1.02.
			int ta = myCellInfoGsm.getCellSignalStrength().getTimingAdvance();
			if(ta != Integer.MAX_VALUE && ta >= 0 && ta <= 63) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_gsm_ta), ta, (double)(ta * 550), (double)ta * 0.34));
			}
			TextView info3 = (TextView) listItem.findViewById(R.id.list_signal);
			if(combined.length() != 0) {
				info3.setText(combined);
				info3.setVisibility(View.VISIBLE);
			}else {
				info3.setVisibility(View.GONE);
			}
		}else if (myCellInfo instanceof MyCellInfoWcdma) {
			// WCDMA branch. It has the same first row as GSM, PSC and a split cell id in the
			// second row, and RSCP, RSSI, Ec/No and quality in the third.
			MyCellInfoWcdma myCellInfoWcdma = (MyCellInfoWcdma)myCellInfo;
			TextView type = (TextView) listItem.findViewById(R.id.list_type);
			type.setText(mContext.getString(R.string.wcdma));
			// Chooses the WCDMA colour pair. TD-SCDMA further down picks from this same pair.
			if(MainActivity.getMain().isDarkTheme())
				typeColor = ResourcesCompat.getColor(mContext.getResources(), R.color.cellWCDMADark, null);
			else
				typeColor = ResourcesCompat.getColor(mContext.getResources(), R.color.cellWCDMALight, null);
			type.setTextColor(typeColor);
			TextView sim = (TextView) listItem.findViewById(R.id.list_sim);
			if(myCellInfo.getSIM() == 0) {
				sim.setVisibility(View.GONE);
			}else {
				sim.setText("SIM"+Integer.toString(myCellInfo.getSIM()));
				sim.setTextColor(typeColor);
				sim.setVisibility(View.VISIBLE);
			}
			SpannableStringBuilder combined = new SpannableStringBuilder();
			String smallStr = myCellInfoWcdma.getCellIdentity().getMccString();
			if(smallStr != null) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_mcc_str), smallStr));
			}
			smallStr = myCellInfoWcdma.getCellIdentity().getMncString();
			if(smallStr != null) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_mnc_str), smallStr));
			}
			int lac = myCellInfoWcdma.getCellIdentity().getLac();
			if(lac != Integer.MAX_VALUE && lac >= 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_lac), lac));
			}
			TextView info1 = (TextView) listItem.findViewById(R.id.list_info1);
			if(combined.length() != 0) {
				info1.setText(combined);
				info1.setVisibility(View.VISIBLE);
			}else {
				info1.setVisibility(View.GONE);
			}

			combined = new SpannableStringBuilder();
			// PSC is shown whenever it is neither MAX_VALUE nor negative. No upper bound is
			// checked.
			int psc = myCellInfoWcdma.getCellIdentity().getPsc();
			if(psc != Integer.MAX_VALUE && psc >= 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_psc), psc));
			}
			// The cell id is also shown split into its upper and lower 16 bits. 131075 shows as
			// 131075, 2 and 3.
			int cid = myCellInfoWcdma.getCellIdentity().getCid();
			if(cid != Integer.MAX_VALUE && cid >= 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_lcid_details), cid, cid / 65536, cid % 65536));
			}
			// getUARFCNString supplies the band text, with the same empty-string fallback as the
			// GSM ARFCN. For example, 10700 gives 1950.0 uplink and 2140.0 downlink.
			int uarfcn = myCellInfoWcdma.getCellIdentity().getUarfcn();
			if(uarfcn != Integer.MAX_VALUE && uarfcn >= 0) {
				smallStr = getUARFCNString(uarfcn);
				if(smallStr.length() > 0) {
					padString(combined);
					combined.append(String.format(mContext.getString(R.string.cell_uarfcn_details), uarfcn, smallStr));
				}else {
					padString(combined);
					combined.append(String.format(mContext.getString(R.string.cell_uarfcn), uarfcn));
				}
			}
			TextView info2 = (TextView) listItem.findViewById(R.id.list_info2);
			if(combined.length() != 0) {
				info2.setText(combined);
				info2.setVisibility(View.VISIBLE);
			}else {
				info2.setVisibility(View.GONE);
			}

			combined = new SpannableStringBuilder();
			// RSCP is read from getDbm() and shown only from -120 to -24. RSSI and Ec/No below
			// each have their own window.
			int rscp = myCellInfoWcdma.getCellSignalStrength().getDbm();
			if(rscp != Integer.MAX_VALUE && rscp >= -120 && rscp <= -24) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_rscp), rscp));
			}
			int rssi = myCellInfoWcdma.getCellSignalStrength().getRssi();
			if(rssi != Integer.MAX_VALUE && rssi >= -113 && rssi <= -51) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_rssi), rssi));
			}
			int ecno = myCellInfoWcdma.getCellSignalStrength().getEcNo();
			// Ec/No is shown as an integer from -24 to 1 inclusive, without the divide-by-ten
			// scaling used for the CDMA Ec/Io.
			if(ecno != Integer.MAX_VALUE && ecno >= -24 && ecno <= 1) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_ecno), ecno));
			}
			// There is no separate 99 test here; the 0 to 7 window already keeps it out. The
			// resource choice is the same as in the GSM branch.
			int rxqual = myCellInfoWcdma.getCellSignalStrength().getBitErrorRate();
			if(rxqual != Integer.MAX_VALUE && rxqual >= 0 && rxqual <= 7) {
				padString(combined);
				int rxqualRes = R.string.cell_rxqual0;
				switch(rxqual) {
					case 1: rxqualRes = R.string.cell_rxqual1; break;
					case 2: rxqualRes = R.string.cell_rxqual2; break;
					case 3: rxqualRes = R.string.cell_rxqual3; break;
					case 4: rxqualRes = R.string.cell_rxqual4; break;
					case 5: rxqualRes = R.string.cell_rxqual5; break;
					case 6: rxqualRes = R.string.cell_rxqual6; break;
					case 7: rxqualRes = R.string.cell_rxqual7; break;
					default: break;
				}
				combined.append(String.format(mContext.getString(R.string.cell_rxqual), rxqual, mContext.getString(rxqualRes)));
			}
			TextView info3 = (TextView) listItem.findViewById(R.id.list_signal);
			if(combined.length() != 0) {
				info3.setText(combined);
				info3.setVisibility(View.VISIBLE);
			}else {
				info3.setVisibility(View.GONE);
			}
		}else if (myCellInfo instanceof MyCellInfoLte) {
			// LTE branch. TAC takes the slot LAC has in GSM and WCDMA, and the second row adds
			// bandwidth.
			MyCellInfoLte myCellInfoLte = (MyCellInfoLte)myCellInfo;
			TextView type = (TextView) listItem.findViewById(R.id.list_type);
			type.setText(mContext.getString(R.string.lte));
			if(MainActivity.getMain().isDarkTheme())
				typeColor = ResourcesCompat.getColor(mContext.getResources(), R.color.cellLTEDark, null);
			else
				typeColor = ResourcesCompat.getColor(mContext.getResources(), R.color.cellLTELight, null);
			type.setTextColor(typeColor);
			TextView sim = (TextView) listItem.findViewById(R.id.list_sim);
			if(myCellInfo.getSIM() == 0) {
				sim.setVisibility(View.GONE);
			}else {
				sim.setText("SIM"+Integer.toString(myCellInfo.getSIM()));
				sim.setTextColor(typeColor);
				sim.setVisibility(View.VISIBLE);
			}
			SpannableStringBuilder combined = new SpannableStringBuilder();
			String smallStr = myCellInfoLte.getCellIdentity().getMccString();
			if(smallStr != null) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_mcc_str), smallStr));
			}
			smallStr = myCellInfoLte.getCellIdentity().getMncString();
			if(smallStr != null) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_mnc_str), smallStr));
			}
			// TAC uses the common rule: MAX_VALUE and negative values are skipped.
			int tac = myCellInfoLte.getCellIdentity().getTac();
			if(tac != Integer.MAX_VALUE && tac >= 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_tac), tac));
			}
			TextView info1 = (TextView) listItem.findViewById(R.id.list_info1);
			if(combined.length() != 0) {
				info1.setText(combined);
				info1.setVisibility(View.VISIBLE);
			}else {
				info1.setVisibility(View.GONE);
			}

			combined = new SpannableStringBuilder();
			// PCI is limited to 0 to 503 and is also shown as pci / 3 and pci % 3, so 301 prints
			// 301, 100 and 1.
			int pci = myCellInfoLte.getCellIdentity().getPci();
			if(pci != Integer.MAX_VALUE && pci >= 0 && pci <= 503) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_pci), pci, pci / 3, pci % 3));
			}
			// The cell id is split into everything above the low byte (eci / 256) and the low byte
			// (eci % 256). 25857 gives 101 and 1.
			int eci = myCellInfoLte.getCellIdentity().getCi();
			if(eci != Integer.MAX_VALUE && eci >= 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_eci_details), eci, eci / 256, eci % 256));
			}
			// getEARFCNString supplies the band text. 0 and numbers outside its table come back as
			// "" and print alone. For example, 1300 gives 1720.0 uplink and 1815.0 downlink.
			int earfcn = myCellInfoLte.getCellIdentity().getEarfcn();
			if(earfcn != Integer.MAX_VALUE && earfcn >= 0) {
				smallStr = getEARFCNString(earfcn);
				if(smallStr.length() > 0) {
					padString(combined);
					combined.append(String.format(mContext.getString(R.string.cell_earfcn_details), earfcn, smallStr));
				}else {
					padString(combined);
					combined.append(String.format(mContext.getString(R.string.cell_earfcn), earfcn));
				}
			}
			// Bandwidth is divided by 1000 for display. A whole multiple such as 20000 uses the
			// integer format and prints 20. 1400 uses the floating-point format with 1.4.
			int lteBW = myCellInfoLte.getCellIdentity().getBandwidth();
			if(lteBW != Integer.MAX_VALUE && lteBW >= 0) {
				if(lteBW % 1000 == 0) {
					padString(combined);
					combined.append(String.format(mContext.getString(R.string.cell_bandwidth), lteBW / 1000));
				}else {
					padString(combined);
					combined.append(String.format(mContext.getString(R.string.cell_bandwidth1), (double)lteBW / 1000));
				}
			}
			TextView info2 = (TextView) listItem.findViewById(R.id.list_info2);
			if(combined.length() != 0) {
				info2.setText(combined);
				info2.setVisibility(View.VISIBLE);
			}else {
				info2.setVisibility(View.GONE);
			}

			combined = new SpannableStringBuilder();
			// RSRP is read from getDbm() and shown only from -140 to -44. A reading of 0 is
			// rejected like MAX_VALUE.
			int rsrp = myCellInfoLte.getCellSignalStrength().getDbm();
			if(rsrp != Integer.MAX_VALUE && rsrp != 0 && rsrp >= -140 && rsrp <= -44) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_rsrp), rsrp));
			}
			int rsrq = myCellInfoLte.getCellSignalStrength().getRsrq();
			if(rsrq != Integer.MAX_VALUE && rsrq >= -20 && rsrq <= -3) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_rsrq), rsrq));
			}
			// RSSNR is accepted from -200 to 300 and divided by 10, so 125 shows as 12.5 and -200
			// as -20.0.
			int rssnr = myCellInfoLte.getCellSignalStrength().getRssnr();
			if(rssnr != Integer.MAX_VALUE && rssnr >= -200 && rssnr <= 300) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_rssnr), (double)rssnr / 10));
			}
			// CQI is shown from 0 to 99 and left out otherwise.
			int cqi = myCellInfoLte.getCellSignalStrength().getCqi();
			if(cqi != Integer.MAX_VALUE && cqi >= 0 && cqi < 100) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_cqi), cqi));
			}
			// LTE timing advance runs from 0 to 1345. It is printed raw and multiplied by 78.12
			// and by 256.3, so ta 10 gives 781.2 and 2563.0.
			int ta = myCellInfoLte.getCellSignalStrength().getTimingAdvance();
			if(ta != Integer.MAX_VALUE && ta >= 0 && ta <= 1345) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_lte_ta), ta, (double)ta * 78.12, (double)ta * 256.3));
			}
			TextView info3 = (TextView) listItem.findViewById(R.id.list_signal);
			if(combined.length() != 0) {
				info3.setText(combined);
				info3.setVisibility(View.VISIBLE);
			}else {
				info3.setVisibility(View.GONE);
			}
		}else if (myCellInfo instanceof MyCellInfoTdscdma) {
			// TD-SCDMA branch. It reuses the WCDMA colour resources and the WCDMA channel helper,
			// so its rows look like WCDMA rows apart from the type label.
			MyCellInfoTdscdma myCellInfoTdscdma = (MyCellInfoTdscdma)myCellInfo;
			TextView type = (TextView) listItem.findViewById(R.id.list_type);
			type.setText(mContext.getString(R.string.tdscdma));
			// These are the same cellWCDMA resources as in the WCDMA branch, so both technologies
			// share one colour in each theme.
			if(MainActivity.getMain().isDarkTheme())
				typeColor = ResourcesCompat.getColor(mContext.getResources(), R.color.cellWCDMADark, null);
			else
				typeColor = ResourcesCompat.getColor(mContext.getResources(), R.color.cellWCDMALight, null);
			type.setTextColor(typeColor);
			TextView sim = (TextView) listItem.findViewById(R.id.list_sim);
			if(myCellInfo.getSIM() == 0) {
				sim.setVisibility(View.GONE);
			}else {
				sim.setText("SIM"+Integer.toString(myCellInfo.getSIM()));
				sim.setTextColor(typeColor);
				sim.setVisibility(View.VISIBLE);
			}
			SpannableStringBuilder combined = new SpannableStringBuilder();
			String smallStr = myCellInfoTdscdma.getCellIdentity().getMccString();
			if(smallStr != null) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_mcc_str), smallStr));
			}
			smallStr = myCellInfoTdscdma.getCellIdentity().getMncString();
			if(smallStr != null) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_mnc_str), smallStr));
			}
			int lac = myCellInfoTdscdma.getCellIdentity().getLac();
			if(lac != Integer.MAX_VALUE && lac >= 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_lac), lac));
			}
			TextView info1 = (TextView) listItem.findViewById(R.id.list_info1);
			if(combined.length() != 0) {
				info1.setText(combined);
				info1.setVisibility(View.VISIBLE);
			}else {
				info1.setVisibility(View.GONE);
			}

			combined = new SpannableStringBuilder();
			// CPID sits where WCDMA shows PSC. Only MAX_VALUE and negative values are filtered.
			int cpid = myCellInfoTdscdma.getCellIdentity().getCpid();
			if(cpid != Integer.MAX_VALUE && cpid >= 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_cpid), cpid));
			}
			// Uses the same 16-bit split of the cell id as the WCDMA branch.
			int cid = myCellInfoTdscdma.getCellIdentity().getCid();
			if(cid != Integer.MAX_VALUE && cid >= 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_lcid_details), cid, cid / 65536, cid % 65536));
			}
			// The channel goes through the WCDMA table too, so its label comes from whichever
			// branch of getUARFCNString matches first. For example, 10054 reaches the broad range
			// at the end and gives 2010.8.
			int uarfcn = myCellInfoTdscdma.getCellIdentity().getUarfcn();
			if(uarfcn != Integer.MAX_VALUE && uarfcn >= 0) {
				smallStr = getUARFCNString(uarfcn);
				if(smallStr.length() > 0) {
					padString(combined);
					combined.append(String.format(mContext.getString(R.string.cell_uarfcn_details), uarfcn, smallStr));
				}else {
					padString(combined);
					combined.append(String.format(mContext.getString(R.string.cell_uarfcn), uarfcn));
				}
			}
			TextView info2 = (TextView) listItem.findViewById(R.id.list_info2);
			if(combined.length() != 0) {
				info2.setText(combined);
				info2.setVisibility(View.VISIBLE);
			}else {
				info2.setVisibility(View.GONE);
			}

			combined = new SpannableStringBuilder();
			// The third row here has RSCP, RSSI and the 0 to 7 quality value only; no Ec/No is
			// read for TD-SCDMA.
			int rscp = myCellInfoTdscdma.getCellSignalStrength().getDbm();
			if(rscp != Integer.MAX_VALUE && rscp >= -120 && rscp <= -24) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_rscp), rscp));
			}
			int rssi = myCellInfoTdscdma.getCellSignalStrength().getRssi();
			if(rssi != Integer.MAX_VALUE && rssi >= -113 && rssi <= -51) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_rssi), rssi));
			}
			int rxqual = myCellInfoTdscdma.getCellSignalStrength().getBitErrorRate();
			if(rxqual != Integer.MAX_VALUE && rxqual >= 0 && rxqual <= 7) {
				padString(combined);
				int rxqualRes = R.string.cell_rxqual0;
				switch(rxqual) {
					case 1: rxqualRes = R.string.cell_rxqual1; break;
					case 2: rxqualRes = R.string.cell_rxqual2; break;
					case 3: rxqualRes = R.string.cell_rxqual3; break;
					case 4: rxqualRes = R.string.cell_rxqual4; break;
					case 5: rxqualRes = R.string.cell_rxqual5; break;
					case 6: rxqualRes = R.string.cell_rxqual6; break;
					case 7: rxqualRes = R.string.cell_rxqual7; break;
					default: break;
				}
				combined.append(String.format(mContext.getString(R.string.cell_rxqual), rxqual, mContext.getString(rxqualRes)));
			}
			TextView info3 = (TextView) listItem.findViewById(R.id.list_signal);
			if(combined.length() != 0) {
				info3.setText(combined);
				info3.setVisibility(View.VISIBLE);
			}else {
				info3.setVisibility(View.GONE);
			}
		}else if (myCellInfo instanceof MyCellInfoNr) {
			// NR branch. It uses TAC, a wider PCI range, a long cell id, and separate SS and CSI
			// signal values.
			MyCellInfoNr myCellInfoNr = (MyCellInfoNr)myCellInfo;
			TextView type = (TextView) listItem.findViewById(R.id.list_type);
			type.setText(mContext.getString(R.string.nr));
			if(MainActivity.getMain().isDarkTheme())
				typeColor = ResourcesCompat.getColor(mContext.getResources(), R.color.cellNRDark, null);
			else
				typeColor = ResourcesCompat.getColor(mContext.getResources(), R.color.cellNRLight, null);
			type.setTextColor(typeColor);
			TextView sim = (TextView) listItem.findViewById(R.id.list_sim);
			if(myCellInfo.getSIM() == 0) {
				sim.setVisibility(View.GONE);
			}else {
				sim.setText("SIM"+Integer.toString(myCellInfo.getSIM()));
				sim.setTextColor(typeColor);
				sim.setVisibility(View.VISIBLE);
			}
			SpannableStringBuilder combined = new SpannableStringBuilder();
			String smallStr = myCellInfoNr.getCellIdentity().getMccString();
			if(smallStr != null) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_mcc_str), smallStr));
			}
			smallStr = myCellInfoNr.getCellIdentity().getMncString();
			if(smallStr != null) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_mnc_str), smallStr));
			}
			int tac = myCellInfoNr.getCellIdentity().getTac();
			if(tac != Integer.MAX_VALUE && tac >= 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_tac), tac));
			}
			TextView info1 = (TextView) listItem.findViewById(R.id.list_info1);
			if(combined.length() != 0) {
				info1.setText(combined);
				info1.setVisibility(View.VISIBLE);
			}else {
				info1.setVisibility(View.GONE);
			}

			combined = new SpannableStringBuilder();
			// The NR PCI range goes up to 1007. The /3 and %3 split matches LTE, so 1007 prints
			// 335 and 2.
			int pci = myCellInfoNr.getCellIdentity().getPci();
			if(pci != Integer.MAX_VALUE && pci >= 0 && pci <= 1007) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_pci), pci, pci / 3, pci % 3));
			}
			// NCI is a long and uses Long.MAX_VALUE as its "not reported" marker, not
			// Integer.MAX_VALUE.
			long nci = myCellInfoNr.getCellIdentity().getNci();
			if(nci != Long.MAX_VALUE && nci >= 0) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_nci), nci));
			}
			// getNRARFCNString returns a single frequency value. For example, 620000 gives 3300.0.
			int nrarfcn = myCellInfoNr.getCellIdentity().getNrarfcn();
			if(nrarfcn != Integer.MAX_VALUE && nrarfcn >= 0) {
				smallStr = getNRARFCNString(nrarfcn);
				if(smallStr.length() > 0) {
					padString(combined);
					combined.append(String.format(mContext.getString(R.string.cell_nrarfcn_details), nrarfcn, smallStr));
				}else {
					padString(combined);
					combined.append(String.format(mContext.getString(R.string.cell_nrarfcn), nrarfcn));
				}
			}
			TextView info2 = (TextView) listItem.findViewById(R.id.list_info2);
			if(combined.length() != 0) {
				info2.setText(combined);
				info2.setVisibility(View.VISIBLE);
			}else {
				info2.setVisibility(View.GONE);
			}

			combined = new SpannableStringBuilder();
			// The synchronisation-signal readings use the LTE windows for RSRP and RSRQ. SINR is
			// allowed from -23 to 40.
			int rsrp = myCellInfoNr.getCellSignalStrength().getSsRsrp();
			if(rsrp != Integer.MAX_VALUE && rsrp != 0 && rsrp >= -140 && rsrp <= -44) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_ss_rsrp), rsrp));
			}
			int rsrq = myCellInfoNr.getCellSignalStrength().getSsRsrq();
			if(rsrq != Integer.MAX_VALUE && rsrq >= -20 && rsrq <= -3) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_ss_rsrq), rsrq));
			}
			int sinr = myCellInfoNr.getCellSignalStrength().getSsSinr();
			if(sinr != Integer.MAX_VALUE && sinr >= -23 && sinr <= 40) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_ss_sinr), sinr));
			}
			// The CSI readings repeat the SS checks, except that CSI SINR stops at 23 instead of
			// 40.
			int csirsrp = myCellInfoNr.getCellSignalStrength().getCsiRsrp();
			if(csirsrp != Integer.MAX_VALUE && csirsrp != 0 && csirsrp >= -140 && csirsrp <= -44) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_csi_rsrp), csirsrp));
			}
			int csirsrq = myCellInfoNr.getCellSignalStrength().getCsiRsrq();
			if(csirsrq != Integer.MAX_VALUE && csirsrq >= -20 && csirsrq <= -3) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_csi_rsrq), csirsrq));
			}
			int csisinr = myCellInfoNr.getCellSignalStrength().getCsiSinr();
			if(csisinr != Integer.MAX_VALUE && csisinr >= -23 && csisinr <= 23) {
				padString(combined);
				combined.append(String.format(mContext.getString(R.string.cell_csi_sinr), csisinr));
			}
			TextView info3 = (TextView) listItem.findViewById(R.id.list_signal);
			if(combined.length() != 0) {
				info3.setText(combined);
				info3.setVisibility(View.VISIBLE);
			}else {
				info3.setVisibility(View.GONE);
			}
		}
		// Runs for every record whatever its type, after the branch has set typeColor.
		TextView connection = (TextView) listItem.findViewById(R.id.list_connection);
		// A serving cell's label takes the colour chosen above; any other status hides it.
		int con = myCellInfo.getConnection();
		// Primary and secondary serving get different text resources. Any other connection value
		// from CellInfo falls to the last else.
		if(con == CellInfo.CONNECTION_PRIMARY_SERVING){
			connection.setText(R.string.connection_primary);
			connection.setTextColor(typeColor);
			connection.setVisibility(View.VISIBLE);
		}else if(con == CellInfo.CONNECTION_SECONDARY_SERVING){
			connection.setText(R.string.connection_secondary);
			connection.setTextColor(typeColor);
			connection.setVisibility(View.VISIBLE);
		}else{
			connection.setVisibility(View.GONE);
		}
		// Returns the view that was refilled, whether it was recycled or newly inflated.
		return listItem;
	}

	/**
	 * Adds a two-space separator only when the builder already holds text, so the first value has
	 * no leading gap. Appending A and then B gives "A  B".
	 */
	private void padString(SpannableStringBuilder base) {
		if(base.length() != 0)
			base.append("  ");
	}

	/**
	 * Appends the formatted resource string and colours the first place where the value's decimal
	 * digits appear in it. The span starts at the old builder length plus that offset. With a
	 * builder of length 4, value 42 and "42" at offset 6 of the new text, the span covers 10 to
	 * 12. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from taking on the colour.
	 */
	private void addStringWithColorValue(SpannableStringBuilder base, int value, int strId, int colorId) {
		// Formats the value the way a %1$d placeholder does, which gives the digits to search for
		// in the formatted resource text.
		String targetValue = String.format("%1$d", value);
		int index = base.length();
		int size = targetValue.length();
		String newStr = String.format(mContext.getString(strId), value);
		// indexOf finds the first match only. If the same digits also appear earlier in the
		// resource text, that earlier occurrence is the one coloured.
		int pos = newStr.indexOf(targetValue);
		base.append(newStr);
		ForegroundColorSpan myForegroundSpan = new ForegroundColorSpan(ResourcesCompat.getColor(mContext.getResources(), colorId, null));
		// index is the builder length taken before the append, so adding pos lines the span up
		// with the digits inside the new text.
		base.setSpan(myForegroundSpan, index + pos, index + pos + size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Converts an NR channel number to one frequency value using three linear segments. Each
	 * segment restarts from its own base, so 600000 gives 3000.0 and 2016667 gives 24250.08.
	 * Numbers above 3279165 return "", and the caller then shows the bare number.
	 */
	private String getNRARFCNString(final int narfcn) {
		if(narfcn >= 0 && narfcn <= 599999) {
			// The lowest segment steps 0.005 per channel: 400000 * 0.005 = 2000.0.
			return String.format(mContext.getString(R.string.band_nr), 0.005 * (double)narfcn);
		}else if(narfcn >= 600000 && narfcn <= 2016666) {
			// The middle segment: 3000 + 0.015 * (620000 - 600000) = 3300.0.
			return String.format(mContext.getString(R.string.band_nr), 3000 + 0.015 * (double)(narfcn - 600000));
		}else if(narfcn >= 2016667 && narfcn <= 3279165) {
			// The top segment steps 0.06: 2017667 gives 24250.08 + 0.06 * 1000 = 24310.08.
			return String.format(mContext.getString(R.string.band_nr), 24250.08 + 0.06 * (double)(narfcn - 2016667));
		}
		// Reached for numbers past the last segment and for negative input.
		return "";
	}

	/**
	 * Maps a GSM ARFCN to one or two frequency pairs in MHz, formatted as (uplink, downlink).
	 * Returns "" for numbers outside the listed ranges, and the caller then prints only the
	 * number.
	 */
	private String getARFCNString(final int arfcn) {
		// The ranges tested in this method do not overlap, so the branch order does not change any
		// result. In this first range the downlink is the uplink plus 45: 0 gives 890.0 and 935.0.
		if(arfcn >= 0 && arfcn <= 124) {
			double upload = 890 + (double)arfcn * 0.2;
			double download = upload + 45;
			return String.format(mContext.getString(R.string.band_gsm900), upload, download);
		}else if(arfcn >= 940 && arfcn <= 1023) {
			// The upper 900 range counts back from 1024, so its uplink sits below 890. 1000 gives
			// 890 + (-24 * 0.2) = 885.2, and 930.2 downlink.
			double upload = 890 + (double)(arfcn - 1024) * 0.2;
			double download = upload + 45;
			return String.format(mContext.getString(R.string.band_gsm900), upload, download);
		}else if(arfcn >= 512 && arfcn <= 810) {
			// For 512 to 810 the code computes both tables and passes all four values to one
			// format string. 600 yields 1727.8 and 1822.8 for the first pair and 1867.8 and 1947.8
			// for the second.
			double eu_upload = 1710.2 + (double)(arfcn - 512) * 0.2;
			double eu_download = eu_upload + 95;
			double us_upload = 1850.2 + (double)(arfcn - 512) * 0.2;
			double us_download = us_upload + 80;
			return String.format(mContext.getString(R.string.band_gsm1800or1900), eu_upload, eu_download, us_upload, us_download);
		}else if(arfcn >= 811 && arfcn <= 885) {
			// 811 to 885 uses only the 1800 table and keeps the offset from 512, so it continues
			// that series. 850 gives 1777.8 and 1872.8.
			double upload = 1710.2 + (double)(arfcn - 512) * 0.2;
			double download = upload + 95;
			return String.format(mContext.getString(R.string.band_gsm1800), upload, download);
		}else if(arfcn >= 259 && arfcn <= 293) {
			// The 450 and 480 ranges use a gap of 10 between the two values instead of 45 or 95.
			// 270 gives 452.8 and 462.8.
			double upload = 450.6 + (double)(arfcn - 259) * 0.2;
			double download = upload + 10;
			return String.format(mContext.getString(R.string.band_gsm450), upload, download);
		}else if(arfcn >= 306 && arfcn <= 340) {
			double upload = 479 + (double)(arfcn - 306) * 0.2;
			double download = upload + 10;
			return String.format(mContext.getString(R.string.band_gsm480), upload, download);
		}else if(arfcn >= 128 && arfcn <= 251) {
			// The 850 range: 128 maps to 824.2 uplink and 869.2 downlink, and each step adds 0.2.
			double upload = 824.2 + (double)(arfcn - 128) * 0.2;
			double download = upload + 45;
			return String.format(mContext.getString(R.string.band_gsm850), upload, download);
		}

		// GSM900 (arfcn 0-124, 940-1023)
		// GSM1800/1900 (512-810)
		//      EU 1800: 512-885
		//      US 1900: 512-810
		// GSM450 (259-293)
		// GSM480 (306-340)
		// GSM850 (128-251)

		return "";
	}

	/**
	 * Maps a UMTS channel number to a band and its frequencies in MHz. The branches are
	 * order-sensitive. The broad TDD range at the end overlaps several FDD ranges checked earlier,
	 * such as 9662–9938 and 10562–10838, so it only catches numbers no earlier branch claimed.
	 * Most FDD format strings take (upload, download), as the GSM strings do.
	 * Returns "" when nothing matches, and the caller then shows the bare number.
	 */
	private String getUARFCNString(final int uarfcn) {
		// Most FDD branches compute download as uarfcn / 5 plus a band offset, and upload by
		// subtracting a fixed gap. 10700 gives 2140.0 and 1950.0.
		if(uarfcn >= 10562 && uarfcn <= 10838) {
			double download = (double)uarfcn / 5;
			double upload = download - 190;
			return String.format(mContext.getString(R.string.band_wcdma1), upload, download);
		}else if(uarfcn >= 9662 && uarfcn <= 9938) {
			double download = (double)uarfcn / 5;
			double upload = download - 80;
			return String.format(mContext.getString(R.string.band_wcdma2), upload, download);
		}else if(uarfcn >= 1162 && uarfcn <= 1513) {
			// Band 3 adds 1575 to uarfcn / 5, so 1200 gives 1815.0 down and 1720.0 up.
			double download = (double)uarfcn / 5 + 1575;
			double upload = download - 95;
			return String.format(mContext.getString(R.string.band_wcdma3), upload, download);
		}else if(uarfcn >= 1537 && uarfcn <= 1738) {
			double download = (double)uarfcn / 5 + 1805;
			double upload = download - 400;
			return String.format(mContext.getString(R.string.band_wcdma4), upload, download);
		}else if(uarfcn >= 4357 && uarfcn <= 4386) {
			// 4357 to 4458 is split into three slices so that 4387 to 4413 can use the combined
			// 5-or-6 label. All three slices do the same arithmetic: 4400 gives 880.0 down and
			// 835.0 up.
			double download = (double)uarfcn / 5;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_wcdma5), upload, download);
		}else if(uarfcn >= 4387 && uarfcn <= 4413) {
			double download = (double)uarfcn / 5;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_wcdma5or6), upload, download);
		}else if(uarfcn >= 4414 && uarfcn <= 4458) {
			double download = (double)uarfcn / 5;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_wcdma5), upload, download);
		}else if(uarfcn >= 2237 && uarfcn <= 2563) {
			double download = (double)uarfcn / 5 + 2175;
			double upload = download - 120;
			return String.format(mContext.getString(R.string.band_wcdma7), upload, download);
		}else if(uarfcn >= 2937 && uarfcn <= 3088) {
			double download = (double)uarfcn / 5 + 340;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_wcdma8), upload, download);
		}else if(uarfcn >= 9237 && uarfcn <= 9387) {
			double download = (double)uarfcn / 5;
			double upload = download - 95;
			return String.format(mContext.getString(R.string.band_wcdma9), upload, download);
		}else if(uarfcn >= 3112 && uarfcn <= 3388) {
			double download = (double)uarfcn / 5 + 1490;
			double upload = download - 400;
			return String.format(mContext.getString(R.string.band_wcdma10), upload, download);
		}else if(uarfcn >= 3712 && uarfcn <= 3787) {
			double download = (double)uarfcn / 5 + 736;
			double upload = download - 48;
			return String.format(mContext.getString(R.string.band_wcdma11), upload, download);
		}else if(uarfcn >= 3842 && uarfcn <= 3903) {
			double download = (double)uarfcn / 5 - 37;
			double upload = download - 30;
			return String.format(mContext.getString(R.string.band_wcdma12), upload, download);
		}else if(uarfcn >= 4017 && uarfcn <= 4043) {
			// Bands 13 and 14 add the gap, putting the uplink above the downlink. 4030 gives 751.0
			// down and 782.0 up.
			double download = (double)uarfcn / 5 - 55;
			double upload = download + 31;
			return String.format(mContext.getString(R.string.band_wcdma13), upload, download);
		}else if(uarfcn >= 4117 && uarfcn <= 4143) {
			double download = (double)uarfcn / 5 - 63;
			double upload = download + 30;
			return String.format(mContext.getString(R.string.band_wcdma14), upload, download);
		}else if(uarfcn >= 712 && uarfcn <= 763) {
			double download = (double)uarfcn / 5 + 735;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_wcdma19), upload, download);
		}else if(uarfcn >= 4512 && uarfcn <= 4638) {
			double download = (double)uarfcn / 5 - 109;
			double upload = download + 41;
			return String.format(mContext.getString(R.string.band_wcdma20), upload, download);
		}else if(uarfcn >= 862 && uarfcn <= 912) {
			double download = (double)uarfcn / 5 + 1326;
			double upload = download - 48;
			return String.format(mContext.getString(R.string.band_wcdma21), upload, download);
		}else if(uarfcn >= 4662 && uarfcn <= 5038) {
			double download = (double)uarfcn / 5 + 2580;
			double upload = download - 100;
			return String.format(mContext.getString(R.string.band_wcdma22), upload, download);
		}else if(uarfcn >= 5112 && uarfcn <= 5413) {
			double download = (double)uarfcn / 5 + 910;
			double upload = download - 80;
			return String.format(mContext.getString(R.string.band_wcdma25), upload, download);
		}else if(uarfcn >= 5762 && uarfcn <= 5913) {
			double download = (double)uarfcn / 5 - 291;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_wcdma26), upload, download);
		}else if(uarfcn >= 6617 && uarfcn <= 6813) {
			// Band 32 has only a downlink value, so its format takes one argument. 6700 gives
			// 1471.0.
			double download = (double)uarfcn / 5 + 131;
			return String.format(mContext.getString(R.string.band_wcdma32), download);
		}else if(uarfcn >= 412 && uarfcn <= 687 && (uarfcn - 412) % 25 == 0) { // additional channels, one every 25
			// Extra channels outside the regular ranges carry a .1 offset. The modulo test admits
			// only every 25th number, so 412 gives 1932.5 down and 1852.5 up, while 413 falls
			// through to later branches.
			double download = (double)uarfcn / 5 + 1850.1;
			double upload = download - 80;
			return String.format(mContext.getString(R.string.band_wcdma2), upload, download);
		}else if(uarfcn >= 1887 && uarfcn <= 2087 && (uarfcn - 1887) % 25 == 0) { // additional channels, one every 25
			double download = (double)uarfcn / 5 + 1735.1;
			double upload = download - 400;
			return String.format(mContext.getString(R.string.band_wcdma4), upload, download);
		}else if(uarfcn == 1007 || uarfcn == 1012 || uarfcn == 1032 || uarfcn == 1087) {
			// Uneven extra channels are listed one by one. 1007 gives 201.4 + 670.1 = 871.5 down
			// and 826.5 up. 1037 and 1062 get their own branch below only to use the 5-or-6 label.
			double download = (double)uarfcn / 5 + 670.1;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_wcdma5), upload, download);
		}else if(uarfcn == 1037 || uarfcn == 1062) {
			double download = (double)uarfcn / 5 + 670.1;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_wcdma5or6), upload, download);
		}else if(uarfcn >= 2587 && uarfcn <= 2912 && (uarfcn - 2587) % 25 == 0) { // additional channels, one every 25
			double download = (double)uarfcn / 5 + 2105.1;
			double upload = download - 120;
			return String.format(mContext.getString(R.string.band_wcdma7), upload, download);
		}else if(uarfcn >= 3412 && uarfcn <= 3687 && (uarfcn - 3412) % 25 == 0) { // additional channels, one every 25
			double download = (double)uarfcn / 5 + 1430.1;
			double upload = download - 400;
			return String.format(mContext.getString(R.string.band_wcdma10), upload, download);
		}else if(uarfcn == 3932 || uarfcn == 3957 || uarfcn == 3962 || uarfcn == 3987 || uarfcn == 3992) {
			double download = (double)uarfcn / 5 - 54.9;
			double upload = download - 30;
			return String.format(mContext.getString(R.string.band_wcdma12), upload, download);
		}else if(uarfcn == 4067 || uarfcn == 4092) {
			double download = (double)uarfcn / 5 - 64.9;
			double upload = download + 31;
			return String.format(mContext.getString(R.string.band_wcdma13), upload, download);
		}else if(uarfcn == 4167 || uarfcn == 4192) {
			double download = (double)uarfcn / 5 - 72.9;
			double upload = download - 30;
			return String.format(mContext.getString(R.string.band_wcdma14), upload, download);
		}else if(uarfcn == 787 || uarfcn == 812 || uarfcn == 837) {
			double download = (double)uarfcn / 5 + 720.1;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_wcdma19), upload, download);
		}else if(uarfcn >= 6292 && uarfcn <= 6592 && (uarfcn - 6292) % 25 == 0) { // additional channels, one every 25
			double download = (double)uarfcn / 5 + 674.1;
			double upload = download - 80;
			return String.format(mContext.getString(R.string.band_wcdma25), upload, download);
		}else if(uarfcn == 5937 || uarfcn == 5962 || uarfcn == 5987 || uarfcn == 5992 || uarfcn == 6012 || uarfcn == 6017 || uarfcn == 6037 || uarfcn == 6042 || uarfcn == 6062 || uarfcn == 6067 || uarfcn == 6087) {
			// Band 26 extra channels are listed individually, with download uarfcn / 5 - 325.9.
			// 5937 gives 861.5 down and 816.5 up.
			double download = (double)uarfcn / 5 - 325.9;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_wcdma26), upload, download);
		}else if(uarfcn >= 6837 && uarfcn <= 7012 && (uarfcn - 6837) % 25 == 0) {
			// Extra band 32 channels, download only. 6837 gives 1367.4 + 87.1 = 1454.5.
			double download = (double)uarfcn / 5 + 87.1;
			return String.format(mContext.getString(R.string.band_wcdma32), download);
		}else if(uarfcn >= 9254 && uarfcn <= 13096) {
			// Catches everything from 9254 to 13096 that no earlier branch claimed, and reports
			// one centre value. 10054 gives 2010.8.
			double centerFreq = (double)uarfcn / 5;
			return String.format(mContext.getString(R.string.band_wcdma_tdd), centerFreq);
		}

		// WCDMA 2100 (10562-10838)
		// WCDMA 1900 (9662-9938)
		// WCDMA 1800 (1162-1513)
		// WCDMA 1700 (1162-1513)
		// WCDMA 850 (4357-4458)
		// WCDMA 2600 (2237-2563)
		// WCDMA 900 (2937-3088)

		return "";
	}

	private String getEARFCNString(final int earfcn) {
		// 0 returns "" at once. The first band starts at 1, so no lookup is attempted.
		if(earfcn == 0)
			return "";
		// Each FDD band computes download as the band base plus 0.1 per step from the band's first
		// number, and upload as download minus the band's gap. 300 gives 2140.0 down and 1950.0
		// up.
		if(earfcn > 0 && earfcn <= 599) {
			double download = 2110 + (double)earfcn * 0.1;
			double upload = download - 190;
			return String.format(mContext.getString(R.string.band_lte1), upload, download);
		}else if(earfcn >= 600 && earfcn <= 1199) {
			double download = 1930 + (double)(earfcn - 600) * 0.1;
			double upload = download - 80;
			return String.format(mContext.getString(R.string.band_lte2), upload, download);
		}else if(earfcn >= 1200 && earfcn <= 1949) {
			double download = 1805 + (double)(earfcn - 1200) * 0.1;
			double upload = download - 95;
			return String.format(mContext.getString(R.string.band_lte3), upload, download);
		}else if(earfcn >= 1950 && earfcn <= 2399) {
			double download = 2110 + (double)(earfcn - 1950) * 0.1;
			double upload = download - 400;
			return String.format(mContext.getString(R.string.band_lte4), upload, download);
		}else if(earfcn >= 2400 && earfcn <= 2649) {
			double download = 869 + (double)(earfcn - 2400) * 0.1;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_lte5), upload, download);
		}else if(earfcn >= 2650 && earfcn <= 2749) {
			double download = 875 + (double)(earfcn - 2650) * 0.1;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_lte6), upload, download);
		}else if(earfcn >= 2750 && earfcn <= 3449) {
			double download = 2620 + (double)(earfcn - 2750) * 0.1;
			double upload = download - 120;
			return String.format(mContext.getString(R.string.band_lte7), upload, download);
		}else if(earfcn >= 3450 && earfcn <= 3799) {
			double download = 925 + (double)(earfcn - 3450) * 0.1;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_lte8), upload, download);
		}else if(earfcn >= 3800 && earfcn <= 4149) {
			double download = 1844.9 + (double)(earfcn - 3800) * 0.1;
			double upload = download - 95;
			return String.format(mContext.getString(R.string.band_lte9), upload, download);
		}else if(earfcn >= 4150 && earfcn <= 4749) {
			double download = 2110 + (double)(earfcn - 4150) * 0.1;
			double upload = download - 400;
			return String.format(mContext.getString(R.string.band_lte10), upload, download);
		}else if(earfcn >= 4750 && earfcn <= 4949) {
			double download = 1475.9 + (double)(earfcn - 4750) * 0.1;
			double upload = download - 48;
			return String.format(mContext.getString(R.string.band_lte11), upload, download);
		}else if(earfcn >= 5010 && earfcn <= 5179) {
			// The table has gaps, such as 4950 to 5009 and 5380 to 5729. Numbers there match no
			// branch and end with the final empty string.
			double download = 729 + (double)(earfcn - 5010) * 0.1;
			double upload = download - 30;
			return String.format(mContext.getString(R.string.band_lte12), upload, download);
		}else if(earfcn >= 5180 && earfcn <= 5279) {
			// Bands 13, 14, 20 and 24 add the gap, putting upload above download. 5200 gives 748.0
			// down and 779.0 up.
			double download = 746 + (double)(earfcn - 5180) * 0.1;
			double upload = download + 31;
			return String.format(mContext.getString(R.string.band_lte13), upload, download);
		}else if(earfcn >= 5280 && earfcn <= 5379) {
			double download = 758 + (double)(earfcn - 5280) * 0.1;
			double upload = download + 30;
			return String.format(mContext.getString(R.string.band_lte14), upload, download);
		}else if(earfcn >= 5730 && earfcn <= 5849) {
			double download = 734 + (double)(earfcn - 5730) * 0.1;
			double upload = download - 30;
			return String.format(mContext.getString(R.string.band_lte17), upload, download);
		}else if(earfcn >= 5850 && earfcn <= 5999) {
			double download = 860 + (double)(earfcn - 5850) * 0.1;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_lte18), upload, download);
		}else if(earfcn >= 6000 && earfcn <= 6149) {
			double download = 875 + (double)(earfcn - 6000) * 0.1;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_lte19), upload, download);
		}else if(earfcn >= 6150 && earfcn <= 6449) {
			double download = 791 + (double)(earfcn - 6150) * 0.1;
			double upload = download + 41;
			return String.format(mContext.getString(R.string.band_lte20), upload, download);
		}else if(earfcn >= 6450 && earfcn <= 6599) {
			double download = 1495.9 + (double)(earfcn - 6450) * 0.1;
			double upload = download - 48;
			return String.format(mContext.getString(R.string.band_lte21), upload, download);
		}else if(earfcn >= 6600 && earfcn <= 7399) {
			double download = 3510 + (double)(earfcn - 6600) * 0.1;
			double upload = download - 100;
			return String.format(mContext.getString(R.string.band_lte22), upload, download);
		}else if(earfcn >= 7500 && earfcn <= 7699) {
			double download = 2180 + (double)(earfcn - 7500) * 0.1;
			double upload = download - 180;
			return String.format(mContext.getString(R.string.band_lte23), upload, download);
		}else if(earfcn >= 7700 && earfcn <= 8039) {
			double download = 1525 + (double)(earfcn - 7700) * 0.1;
			double upload = download + 101.5;
			return String.format(mContext.getString(R.string.band_lte24), upload, download);
		}else if(earfcn >= 8040 && earfcn <= 8689) {
			double download = 1930 + (double)(earfcn - 8040) * 0.1;
			double upload = download - 80;
			return String.format(mContext.getString(R.string.band_lte25), upload, download);
		}else if(earfcn >= 8690 && earfcn <= 9039) {
			double download = 859 + (double)(earfcn - 8690) * 0.1;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_lte26), upload, download);
		}else if(earfcn >= 9040 && earfcn <= 9209) {
			double download = 852 + (double)(earfcn - 9040) * 0.1;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_lte27), upload, download);
		}else if(earfcn >= 9210 && earfcn <= 9659) {
			double download = 758 + (double)(earfcn - 9210) * 0.1;
			double upload = download - 55;
			return String.format(mContext.getString(R.string.band_lte28), upload, download);
		}else if(earfcn >= 9660 && earfcn <= 9769) {
			// Bands 29 and 32 pass only a download value. 9700 gives 721.0.
			double download = 717 + (double)(earfcn - 9660) * 0.1;
			return String.format(mContext.getString(R.string.band_lte29), download);
		}else if(earfcn >= 9770 && earfcn <= 9869) {
			double download = 2350 + (double)(earfcn - 9770) * 0.1;
			double upload = download - 45;
			return String.format(mContext.getString(R.string.band_lte30), upload, download);
		}else if(earfcn >= 9870 && earfcn <= 9919) {
			double download = 462.5 + (double)(earfcn - 9870) * 0.1;
			double upload = download - 10;
			return String.format(mContext.getString(R.string.band_lte31), upload, download);
		}else if(earfcn >= 9920 && earfcn <= 10359) {
			double download = 1452 + (double)(earfcn - 9920) * 0.1;
			return String.format(mContext.getString(R.string.band_lte32), download);
		}else if(earfcn >= 65536 && earfcn <= 66435) {
			// Numbers from 65536 up are tested before the 36000 to 55239 block. The ranges are
			// disjoint, so the order does not change any result. 66500 gives 2116.4 down and
			// 1716.4 up.
			double download = 2110 + (double)(earfcn - 65536) * 0.1;
			double upload = download - 190;
			return String.format(mContext.getString(R.string.band_lte65), upload, download);
		}else if(earfcn >= 66436 && earfcn <= 67335) {
			double download = 2110 + (double)(earfcn - 66436) * 0.1;
			double upload = download - 400;
			return String.format(mContext.getString(R.string.band_lte66), upload, download);
		}else if(earfcn >= 67336 && earfcn <= 67535) {
			// 67, 69 and 70 are single-value bands in this table, so each of their formats takes
			// only the download argument.
			double download = 738 + (double)(earfcn - 67336) * 0.1;
			return String.format(mContext.getString(R.string.band_lte67), download);
		}else if(earfcn >= 67536 && earfcn <= 67835) {
			double download = 753 + (double)(earfcn - 67536) * 0.1;
			double upload = download - 55;
			return String.format(mContext.getString(R.string.band_lte68), upload, download);
		}else if(earfcn >= 67836 && earfcn <= 68335) {
			double download = 2570 + (double)(earfcn - 67836) * 0.1;
			return String.format(mContext.getString(R.string.band_lte69), download);
		}else if(earfcn >= 68336 && earfcn <= 68485) {
			double download = 1995 + (double)(earfcn - 68336) * 0.1;
			return String.format(mContext.getString(R.string.band_lte70), download);
		}else if(earfcn >= 36000 && earfcn <= 36199) {
			// From 36000 up, each branch passes a single value. 38000 gives 2570 + 25.0 = 2595.0.
			double download = 1900 + (double)(earfcn - 36000) * 0.1;
			return String.format(mContext.getString(R.string.band_lte33), download);
		}else if(earfcn >= 36200 && earfcn <= 36349) {
			double download = 2010 + (double)(earfcn - 36200) * 0.1;
			return String.format(mContext.getString(R.string.band_lte34), download);
		}else if(earfcn >= 36350 && earfcn <= 36949) {
			double download = 1850 + (double)(earfcn - 36350) * 0.1;
			return String.format(mContext.getString(R.string.band_lte35), download);
		}else if(earfcn >= 36950 && earfcn <= 37549) {
			double download = 1930 + (double)(earfcn - 36950) * 0.1;
			return String.format(mContext.getString(R.string.band_lte36), download);
		}else if(earfcn >= 37550 && earfcn <= 37749) {
			double download = 1910 + (double)(earfcn - 37550) * 0.1;
			return String.format(mContext.getString(R.string.band_lte37), download);
		}else if(earfcn >= 37750 && earfcn <= 38249) {
			double download = 2570 + (double)(earfcn - 37750) * 0.1;
			return String.format(mContext.getString(R.string.band_lte38), download);
		}else if(earfcn >= 38250 && earfcn <= 38649) {
			double download = 1880 + (double)(earfcn - 38250) * 0.1;
			return String.format(mContext.getString(R.string.band_lte39), download);
		}else if(earfcn >= 38650 && earfcn <= 39649) {
			double download = 2300 + (double)(earfcn - 38650) * 0.1;
			return String.format(mContext.getString(R.string.band_lte40), download);
		}else if(earfcn >= 39650 && earfcn <= 41589) {
			double download = 2496 + (double)(earfcn - 39650) * 0.1;
			return String.format(mContext.getString(R.string.band_lte41), download);
		}else if(earfcn >= 41590 && earfcn <= 43589) {
			double download = 3400 + (double)(earfcn - 41590) * 0.1;
			return String.format(mContext.getString(R.string.band_lte42), download);
		}else if(earfcn >= 43590 && earfcn <= 45589) {
			double download = 3600 + (double)(earfcn - 43590) * 0.1;
			return String.format(mContext.getString(R.string.band_lte43), download);
		}else if(earfcn >= 45590 && earfcn <= 46589) {
			double download = 703 + (double)(earfcn - 45590) * 0.1;
			return String.format(mContext.getString(R.string.band_lte44), download);
		}else if(earfcn >= 46590 && earfcn <= 46789) {
			double download = 1447 + (double)(earfcn - 46590) * 0.1;
			return String.format(mContext.getString(R.string.band_lte45), download);
		}else if(earfcn >= 46790 && earfcn <= 54539) {
			// The widest branch. 50000 gives 5150 + 321.0 = 5471.0, and anything past 55239
			// returns "".
			double download = 5150 + (double)(earfcn - 46790) * 0.1;
			return String.format(mContext.getString(R.string.band_lte46), download);
		}else if(earfcn >= 54540 && earfcn <= 55239) {
			double download = 5855 + (double)(earfcn - 54540) * 0.1;
			return String.format(mContext.getString(R.string.band_lte47), download);
		}
		// LTE 2600 (2750-3449)
		// LTE 1800 (1200-1949)

		return "";
	}

	/**
	 * Shows a modal help dialog chosen by the type of the record at pos. The branches differ only
	 * in their title and message resources, and a record of any other type shows nothing. pos goes
	 * straight to getItem, so it must be a current index into the backing list.
	 */
	public void showCellHelp(int pos) {
		MyCellInfo myCellInfo = getItem(pos);
		if(myCellInfo instanceof MyCellInfoLte) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
			alertDialogBuilder.setTitle(R.string.cell_lte_dialog_title);

			// Html.FROM_HTML_MODE_LEGACY exists from API 24 (N). Older devices take the
			// one-argument fromHtml, which the platform deprecated from that level.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				alertDialogBuilder.setMessage(Html.fromHtml(mContext.getString(R.string.cell_lte_dialog_message), Html.FROM_HTML_MODE_LEGACY));
			else
				alertDialogBuilder.setMessage(Html.fromHtml(mContext.getString(R.string.cell_lte_dialog_message)));

			// The OK listener does nothing. AlertDialog dismisses itself when one of its buttons
			// is clicked, so no extra code is needed to close it.
			alertDialogBuilder.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// The dialog is built with getContext(), so the adapter needs a context that can show
			// a window, such as an Activity.
			alertDialogBuilder.create().show();
		}else if(myCellInfo instanceof MyCellInfoWcdma) {
			// Same dialog pattern with the WCDMA title and message.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
			alertDialogBuilder.setTitle(R.string.cell_wcdma_dialog_title);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				alertDialogBuilder.setMessage(Html.fromHtml(mContext.getString(R.string.cell_wcdma_dialog_message), Html.FROM_HTML_MODE_LEGACY));
			else
				alertDialogBuilder.setMessage(Html.fromHtml(mContext.getString(R.string.cell_wcdma_dialog_message)));

			alertDialogBuilder.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialogBuilder.create().show();
		}else if(myCellInfo instanceof MyCellInfoGsm) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
			alertDialogBuilder.setTitle(R.string.cell_gsm_dialog_title);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				alertDialogBuilder.setMessage(Html.fromHtml(mContext.getString(R.string.cell_gsm_dialog_message), Html.FROM_HTML_MODE_LEGACY));
			else
				alertDialogBuilder.setMessage(Html.fromHtml(mContext.getString(R.string.cell_gsm_dialog_message)));

			alertDialogBuilder.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialogBuilder.create().show();
		}else if(myCellInfo instanceof MyCellInfoCdma) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
			alertDialogBuilder.setTitle(R.string.cell_cdma_dialog_title);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				alertDialogBuilder.setMessage(Html.fromHtml(mContext.getString(R.string.cell_cdma_dialog_message), Html.FROM_HTML_MODE_LEGACY));
			else
				alertDialogBuilder.setMessage(Html.fromHtml(mContext.getString(R.string.cell_cdma_dialog_message)));

			alertDialogBuilder.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialogBuilder.create().show();
		}else if(myCellInfo instanceof MyCellInfoNr) {
			// Same pattern with the NR resources.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
			alertDialogBuilder.setTitle(R.string.cell_nr_dialog_title);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				alertDialogBuilder.setMessage(Html.fromHtml(mContext.getString(R.string.cell_nr_dialog_message), Html.FROM_HTML_MODE_LEGACY));
			else
				alertDialogBuilder.setMessage(Html.fromHtml(mContext.getString(R.string.cell_nr_dialog_message)));

			alertDialogBuilder.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialogBuilder.create().show();
		}else if(myCellInfo instanceof MyCellInfoTdscdma) {
			// TD-SCDMA gets its own help text here, even though getView draws it with the WCDMA
			// colours and channel table.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
			alertDialogBuilder.setTitle(R.string.cell_tdscdma_dialog_title);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				alertDialogBuilder.setMessage(Html.fromHtml(mContext.getString(R.string.cell_tdscdma_dialog_message), Html.FROM_HTML_MODE_LEGACY));
			else
				alertDialogBuilder.setMessage(Html.fromHtml(mContext.getString(R.string.cell_tdscdma_dialog_message)));

			alertDialogBuilder.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialogBuilder.create().show();
		}
	}
}
