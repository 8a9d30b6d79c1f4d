/*
 * Wraps numbered slots of SlotSettings in typed accessors: slots 0 to 7 read as longs and slot 8
 * as a boolean, while setters wrap each value before storing it. The constructor seeds slots 1 and
 * 4 so they hold values before any setter is called.
 */
package DorteTro;

class SettingsBits
		extends SlotSettings {

	/**
	 * Each getter passes 0L, or false for slot 8, as the fallback to asLong or asBoolean.
	 */
	public long getSlot0() {
		return this.asLong(this.getSlot(0), 0L);
	}

	public long getSlot1() {
		return this.asLong(this.getSlot(1), 0L);
	}

	public long getSlot2() {
		return this.asLong(this.getSlot(2), 0L);
	}

	public long getSlot3() {
		return this.asLong(this.getSlot(3), 0L);
	}

	public long getSlot4() {
		return this.asLong(this.getSlot(4), 0L);
	}

	public long getSlot5() {
		return this.asLong(this.getSlot(5), 0L);
	}

	public long getSlot6() {
		return this.asLong(this.getSlot(6), 0L);
	}

	public long getSlot7() {
		return this.asLong(this.getSlot(7), 0L);
	}

	public boolean getFlag8() {
		return this.asBoolean(this.getSlot(8), false);
	}

	// checks on the individual slots...
	public boolean isSlot0Set() {
		return this.isSlotSet(0);
	}

	public boolean isSlot2Set() {
		return this.isSlotSet(2);
	}

	public boolean isSlot3Set() {
		return this.isSlotSet(3);
	}

	public boolean isSlot5Set() {
		return this.isSlotSet(5);
	}

	public boolean isSlot6Set() {
		return this.isSlotSet(6);
	}

	public boolean isSlot7Set() {
		return this.isSlotSet(7);
	}

	public void setSlot0(long value) {
		this.setSlot(this.wrapLong(value), 0);
	}

	public void setSlot1(long value) {
		this.setSlot(this.wrapLong(value), 1);
	}

	public void setSlot2(long value) {
		this.setSlot(this.wrapLong(value), 2);
	}

	public void setSlot3(long value) {
		this.setSlot(this.wrapLong(value), 3);
	}

	public void setSlot4(long value) {
		this.setSlot(this.wrapLong(value), 4);
	}

	public void setSlot5(long value) {
		this.setSlot(this.wrapLong(value), 5);
	}

	public void setSlot6(long value) {
		this.setSlot(this.wrapLong(value), 6);
	}

	public void setFlag8(boolean value) {
		this.setSlot(this.wrapBoolean(value), 8);
	}

	public SettingsBits() {
		super();
		// Slot 1 stores 19 after conversion by toStoredValue, while slot 4 stores 192 without that
		// conversion.
		this.setSlot1(this.toStoredValue(19L));
		this.setSlot4(192);
	}
}
