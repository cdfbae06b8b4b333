/*
 * Turns a numeric district id string into a fixed district name, for example "5" into "Alsancak".
 */
package syrivio.izmir;

public class DistrictNames {
	public static String getDistrictName(String districtId) {
		String districtName;
		// Integer.parseInt throws NumberFormatException for null or non-numeric input such as "A".
		switch(Integer.parseInt(districtId)){
		case 1:
			districtName ="Konak";
			break;
		case 2:
			districtName ="Karşıyaka";
			break;
		case 3:
			districtName ="Bostanlı";
			break;
		case 4:
			districtName ="Pasaport";
			break;
		case 5:
			districtName ="Alsancak";
			break;
		case 6:
			districtName ="Göztepe";
			break;
		case 7:
			districtName ="Üçkuyular";
			break;
		case 8:
			districtName ="Bayraklı";
			break;
		// Any number outside 1 to 8, including 0 and negatives, yields an empty string.
		default:
			districtName ="";
		}
		
		return districtName;
	}
}
