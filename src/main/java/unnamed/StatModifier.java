package unnamed;

// Character stat modifier display entry
public final class StatModifier {
	private int modifierValue; // Modifier value
	public byte sign; // Modifier sign (1 positive or zero, 2 negative)
	public byte kind; // Modifier kind
	private boolean hidden;

	public StatModifier(int modifierValue, byte kind, boolean hidden) {
		this.modifierValue = modifierValue;

		// Zero counts as positive.
		if (this.modifierValue >= 0) {
			this.sign = 1;
		} else if (this.modifierValue < 0) {
			this.sign = 2;
		}

		this.kind = kind;
		this.hidden = hidden;
	}

	// Format modifier value for display (+ prefix when positive, null when zero)
	public final String formatValue() {
		String valueStr = String.valueOf(this.modifierValue);

		if (this.modifierValue > 0) {
			valueStr = new StringBuffer().append("+").append(valueStr).toString();
		} else if (this.modifierValue == 0) {
			// Zero returns null so callers can skip showing it.
			return null;
		}

		return valueStr;
	}
}
