/*
 * Holds packet-buffer settings: a mode that selects time or size, minimum and maximum thresholds,
 * and separately tracked current time and size values. The default constructor uses time mode with
 * limits of 1000 and 10000, which toString labels as milliseconds. Setters store values with no
 * range or ordering checks.
 */
package com.pelbedex.android.ovenmediaplayer;

public class OvenSourcePakcetBuffer
{
	public static final int PACKET_BUFFER_MODE_TIME 	= 0;
	public static final int PACKET_BUFFER_MODE_SIZE 	= 1;
	public static final int PACKET_BUFFER_VALUE_UNLIMIT = -1;

	private int	_mode;
	private int _minimum;
	private int _maximum;
	private int _current_time;
	private int _current_size;

	public OvenSourcePakcetBuffer()
	{
		setMode(PACKET_BUFFER_MODE_TIME);
		setMinimum(1000);
		setMaximum(10000);
	}

	public OvenSourcePakcetBuffer(int mode, int minimum, int maximum)
	{
		setMode(mode);
		setMinimum(minimum);
		setMaximum(maximum);
	}

	/**
	 * An unknown mode returns -1, which is the same value as PACKET_BUFFER_VALUE_UNLIMIT.
	 */
	public int getCurrent(int mode)
	{
		if (mode == PACKET_BUFFER_MODE_TIME)
			return _current_time;
		else if (mode == PACKET_BUFFER_MODE_SIZE)
			return _current_size;

		return PACKET_BUFFER_VALUE_UNLIMIT;
	}

	public void setCurrent(int mode, int value)
	{
		// An unknown mode leaves both current values unchanged.
		if (mode == PACKET_BUFFER_MODE_TIME)
			_current_time = value;
		else if (mode == PACKET_BUFFER_MODE_SIZE)
			_current_size = value;
	}

	public int getMaximum()
	{
		return _maximum;
	}
	
	public int getMinimum()
	{
		return _minimum;
	}

	public int getMode()
	{
		return _mode;
	}

	public void setMaximum(int maximum)
	{
		_maximum = maximum;
	}

	public void setMinimum(int minimum)
	{
		_minimum = minimum;
	}

	public void setMode(int mode)
	{
		_mode = mode;
	}

	@Override
	public String toString()
	{
		// Any mode other than time is printed as bySize.
		return String.format("mode:%s,min:%d,max:%d,cur(tm):%dms,cur(sz):%dBytes",
							 (_mode == PACKET_BUFFER_MODE_TIME) ? "byTime" : "bySize",
							 _minimum,
							 _maximum,
							 _current_time,
							 _current_size);
	}
}
