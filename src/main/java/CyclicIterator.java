/**
 * Simple cyclic iterator for integer arrays.
 * Allows cycling through values in an array and tracking when the end is reached.
 */
public final class CyclicIterator {
    /** The array of values to iterate through */
    private int[] values;

    /** Current index position in the array */
    private int index;

    /** Set when the last value is returned; cleared when iteration starts over */
    public boolean wrapped;

    /**
     * Creates a new cyclic iterator for the provided array.
     *
     * @param values The array of values to iterate through
     */
    public CyclicIterator(int[] values) {
        this.values = values;
        this.index = 0;
    }

    /**
     * Gets the next value in the sequence.
     * Sets the wrapped flag when the end of the array is reached.
     *
     * @return The next integer value in the sequence
     */
    public final int next() {
        // The flag is raised on the call that returns the last element. The index then stays one
        // past the end until the next call.
        if (index == values.length - 1) {
            wrapped = true;
        }
        
        // Wrapping happens on the call after the last element. For length 3 the calls return v0,
        // v1, v2 (wrapped set), then v0 with wrapped cleared. An empty array always throws here,
        // because values[0] does not exist.
        if (index > values.length - 1) {
            index = 0;
            wrapped = false;
        }
        
        return values[index++];
    }
    
    /**
     * Resets the iterator to the beginning of the sequence.
     */
    public final void reset() {
        index = 0;
        wrapped = false;
    }
}
