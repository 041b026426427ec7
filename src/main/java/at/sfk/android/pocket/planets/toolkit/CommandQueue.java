/*
 * A fixed-size ring buffer of preallocated Command slots, filled through pump and drained through
 * dump, with all index access guarded by the array's lock.
 */
package at.sfk.android.pocket.planets.toolkit;

import at.sfk.android.pocket.planets.Settings;

/**
 * Represents a ring buffer of commands to be executed.
 * 
 */
public class CommandQueue {
	protected Command[] queue = new Command[Settings.commandQueue.size];
	protected int pIndex;
	protected int dIndex;

	public CommandQueue() {
		pIndex = 0;
		dIndex = 0;

		initializeCommandQueue();
	}

	private void initializeCommandQueue() {
		for (int i = 0; i < queue.length; i++) {
			queue[i] = new Command();
		}
	}

	public boolean pump(Command.Type type, float... params) {
		boolean result = false;

		synchronized (queue) {
			// One slot always stays free so that pIndex equal to dIndex means empty; with a size
			// of 8, at most 7 commands fit.
			if (unsyncedLength() < queue.length - 1) {
				result = true;
			}

			if (result) {
				queue[pIndex].type = type;
				queue[pIndex].timestamp = System.currentTimeMillis();

				// Params beyond the passed count keep the values from the slot's earlier use.
				for (int i = 0; i < params.length; i++) {
					queue[pIndex].params[i] = params[i];
				}

				pIndex++;
				if (pIndex >= queue.length) {
					pIndex = 0;
				}
			}
		}

		return result;
	}

	public Command dump() {
		Command result = null;

		synchronized (queue) {
			if (pIndex != dIndex) {
				// The returned slot is the queue's own object and is overwritten once pump wraps
				// round to it.
				result = queue[dIndex];

				dIndex++;
				if (dIndex >= queue.length) {
					dIndex = 0;
				}
			}
		}

		return result;
	}

	public int length() {
		synchronized (queue) {
			return unsyncedLength();
		}
	}

	private int unsyncedLength() {
		int length = pIndex - dIndex;

		if (pIndex < dIndex) {
			length += queue.length;
		}

		return length;
	}

	public boolean hasCommands() {
		synchronized (queue) {
			return pIndex != dIndex;
		}
	}
}
