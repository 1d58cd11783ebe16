// Stand-in for the ArabicReshaper library, which no registry here serves: it hands on to
// android.icu.text.ArabicShaping, so Arabic letters take their joined forms while Thaana and
// Latin text pass unchanged.
package arabicreshaper;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

public class ArabicUtilities {

	public static String reshape(String text) {
		try {
			return new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(text);
		} catch (ArabicShapingException e) {
			return text;
		}
	}
}
