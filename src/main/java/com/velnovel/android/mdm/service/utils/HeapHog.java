package com.velnovel.android.mdm.service.utils;

import java.util.ArrayList;

import app.hibernation.Logger;

// The purpose of this class is to simply allocate memory on the heap.
// Developers can insert this class when doing memory optimization tests and consume a specified amount
// of memory from the available heap. The log output indicates the available memory before and after.
// You can observe using DDMS or a debugger how the heap grows as the hog class is instantiated.
// Hog can place a lock on the memory by maintaining a reference through this class instance.
public final class HeapHog
{
    // Instance Variables
    public ArrayList blocks;

    // Constructors
    public HeapHog()
    {
        blocks = new ArrayList();
        // A request for collection before measuring. The JVM may ignore it.
        System.gc();
    }

    // Allocation
    public final void allocate(int amountToConsume)
    {
        Runtime runtime = Runtime.getRuntime();
        long largestHeap = runtime.maxMemory();
        long initialFree = runtime.freeMemory();
        long initialUsed = runtime.totalMemory();
 
        ByteBlock block = new ByteBlock(amountToConsume);
        // Each block stays reachable through this list until the HeapHog itself is dropped.
        blocks.add(block);

        long endFree = runtime.freeMemory();
        long endUsed = runtime.totalMemory();

        // For all intents and purposes I just need to see memory changes for testing
        // so going to output this through the debug log.
        Logger.debug("HeapHog",
                "\nHeapHog Max Memory   : " + largestHeap +
                "\nHeapHog Consumed     : " + ( block.data != null ? block.data.length : 0 ) +
                "\nHeapHog Initial Used : " + initialUsed +
                "\nHeapHog Initial Free : " + initialFree +
                "\nHeapHog Final Used   : " + endUsed +
                "\nHeapHog Final Free   : " + endFree);
    }

    // Nested Classes
    public final class ByteBlock
    {
        // Properties
        public final byte[] data;

        // Constructors
        public ByteBlock(int size)
        {
            byte[] tmp;
            try
            {
                // Any Throwable is caught, including OutOfMemoryError and
                // NegativeArraySizeException. The block keeps a null array and is logged as
                // consuming 0.
                tmp = new byte[size];
            }
            catch(Throwable t)
            {
                tmp = null;
            }
            data = tmp;
        }
    }
}
