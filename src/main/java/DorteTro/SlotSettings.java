package DorteTro;

/**
 * Settings in numbered slots, each empty or holding a value, with the conversions its readers
 * and writers use.
 */
class SlotSettings {
	private final Object[] slots = new Object[16];

	protected Object getSlot(int index) {
		return slots[index];
	}

	protected void setSlot(Object value, int index) {
		slots[index] = value;
	}

	protected boolean isSlotSet(int index) {
		return slots[index] != null;
	}

	protected long asLong(Object value, long defaultValue) {
		return value instanceof Number ? ((Number) value).longValue() : defaultValue;
	}

	protected boolean asBoolean(Object value, boolean defaultValue) {
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	protected Object wrapLong(long value) {
		return Long.valueOf(value);
	}

	protected Object wrapBoolean(boolean value) {
		return Boolean.valueOf(value);
	}

	/** Longs are stored as they are given. */
	protected long toStoredValue(long value) {
		return value;
	}
}
