package com.alvozo.jdd.dfux;

import java.util.EventListener;

/**
 * Interface of a class that listens for events sent by dfux<br/>
 * A class that implements this interface can register itself for
 * listening to events sent by dfux.
 *
 */
public interface IDfuxListener extends EventListener {
	/**
	 * A progress event occurred.
	 * @param event A {@link DfuxProgressEvent} describing the progress event
	 */
	public void progressEventOccurred(final DfuxProgressEvent event);

	/**
	 * An erase event occurred.
	 * @param event A {@link DfuxEraseEvent} describing the erase event
	 */
	public void eraseEventOccurred(final DfuxEraseEvent event);

}
