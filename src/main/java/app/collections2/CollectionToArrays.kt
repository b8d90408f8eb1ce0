/*
 * Copies a collection into an array sized from collection.size and filled from its iterator. If
 * the iterator yields more elements than reported, the array grows by half; if it yields fewer,
 * the array is trimmed. toTypedArray does the same, but reuses the caller's array when it is large
 * enough or builds a new one of its component type.
 */
package app.collections2

object CollectionToArrays {
    /**
     * Shared zero-length result, returned for every empty input without allocating.
     */
    private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

    @JvmStatic
    fun toObjectArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size == 0) {
            return EMPTY_ARRAY
        }
        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            return EMPTY_ARRAY
        }
        var i = 0
        var array = arrayOfNulls<Any>(size)
        while (true) {
            array[i++] = iterator.next()
            if (i >= array.size) {
                if (!iterator.hasNext()) {
                    return array
                }
                // The collection holds more elements than it reported: grow by half.
                var newCapacity = (i * 3 + 1) ushr 1
                if (newCapacity <= i) {
                    newCapacity = 2147483645
                    if (i >= 2147483645) {
                        throw OutOfMemoryError()
                    }
                }
                array = array.copyOf(newCapacity)
            } else if (!iterator.hasNext()) {
                // Example: size 5 but only 3 delivered returns a 3-slot copy.
                return array.copyOf(i)
            }
        }
    }

    @JvmStatic
    fun toTypedArray(
        collection: Collection<*>,
        arrayArg: Array<Any?>
    ): Array<Any?> {
        val size = collection.size
        if (size == 0) {
            // With no elements, the caller's array is returned with slot 0 nulled, following the
            // Collection.toArray convention.
            return arrayArg.apply { if (isNotEmpty()) set(0, null) }
        }
        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            return arrayArg.apply { if (isNotEmpty()) set(0, null) }
        }
        var i = 0
        var array: Array<Any?>
        if (size <= arrayArg.size) {
            array = arrayArg
        } else {
            @Suppress("UNCHECKED_CAST")
            val newInstance = java.lang.reflect.Array.newInstance(
                arrayArg.javaClass.componentType,
                size) as Array<Any?>
            array = newInstance
        }
        while (true) {
            array[i++] = iterator.next()
            if (i >= array.size) {
                if (!iterator.hasNext()) {
                    return array
                }
                // The collection holds more elements than it reported: grow by half.
                var newCapacity = (i * 3 + 1) ushr 1
                if (newCapacity <= i) {
                    newCapacity = 2147483645
                    if (i >= 2147483645) {
                        throw OutOfMemoryError()
                    }
                }
                array = array.copyOf(newCapacity)
            } else if (!iterator.hasNext()) {
                // A caller's array longer than the element count is returned untrimmed, with a
                // null written just after the last element.
                if (array === arrayArg) {
                    arrayArg[i] = null
                    return arrayArg
                }
                return array.copyOf(i)
            }
        }
    }
}
