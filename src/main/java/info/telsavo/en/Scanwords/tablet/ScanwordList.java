package info.telsavo.en.Scanwords.tablet;

/**
 * The pack list of the tablet screens: as on the phone, opening the tablet Scanwords.
 */
public class ScanwordList extends info.telsavo.en.Scanwords.smartphone.ScanwordList {

	public ScanwordList() {
		scanwords = Scanwords.class;
	}
}
