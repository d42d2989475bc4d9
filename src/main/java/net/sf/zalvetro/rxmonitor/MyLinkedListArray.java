/*
 * Stores a growable sequence of elements in fixed-size Vector blocks chained in a LinkedList, so
 * appending never copies the elements already stored. Element i lives in block i / blockSize at
 * slot i % blockSize, and addLast opens a new block whenever the size is a multiple of the block
 * size. get and set share a one-block cache so that neighbouring indexes do not walk the
 * LinkedList again, and clear resets that cache. The forward and reverse iterators walk the same
 * blocks and fetch a new one only when they cross a block boundary.
 */
package net.sf.zalvetro.rxmonitor;

import java.util.LinkedList;
import java.util.Vector;

/** GENERAL MEMORY METHOD
 *   Class MyLinkedListArray is a class that stores its elements in a LinkedList of Vectors.
 *   Each Vector is allocated with the block size and holds up to that many elements.
 */
public class MyLinkedListArray<E> {
    /**
     * Every block except possibly the last holds exactly mBlockSize elements, and the index
     * arithmetic in get, set and both iterators depends on this.
     */
    private LinkedList<Vector<E>> mLinkedList;
    private int mSize;
    private int mBlockSize;
    /**
     * Holds the block most recently fetched by get or set, with its position in mLinkedList kept
     * in mLastBlockNumber; null and -1 mean nothing is cached.
     */
    private Vector<E> mLastBlock;
    private int mLastBlockNumber;

    /**
     * blockSize must be positive, because a zero makes the modulo in addLast throw
     * ArithmeticException on the first append.
     */
    public MyLinkedListArray(int blockSize)
    {
        mLinkedList = new LinkedList<Vector<E>>();
        mBlockSize = blockSize;
        mSize = 0;
        mLastBlock = null;
        mLastBlockNumber = -1;
    }

    /**************************************************************************
     * Function that gives the current size of the MyLinkedListArray.
     */
    public int size()
    {
        return mSize;
    }

    /**************************************************************************
     * Function that clears the complete list.
     */
    public void clear()
    {
        mLinkedList.clear();
        mSize = 0;
        mLastBlock = null;
        mLastBlockNumber = -1;
    }

    /**************************************************************************
     * Function that adds one last sample.
     */
    public void addLast(E e)
    {
        // With block size 4 and 8 elements stored, 8 % 4 == 0, so a third block is appended and
        // the new element goes to its slot 0; an empty list also opens its first block here.
        if (mSize % mBlockSize == 0)
        {
            mLinkedList.addLast(new Vector<E>(mBlockSize));
        }
        mLinkedList.getLast().add(e);
        mSize++;
    }

    /**************************************************************************
     * Function that gets an object on the given index.
     */
    public E get(int index)
    {
        // An out-of-range index gives null rather than an exception, so a null result cannot be
        // told apart from a stored null.
        if (index >= mSize || index < 0)
            return null;

        Vector<E> vec;
        int    vecNumber;
        int    vecPosition;

        vecNumber = index / mBlockSize;
        vecPosition = index % mBlockSize;
        // With block size 4, index 9 is block 2, slot 1. LinkedList.get walks node by node, so
        // reusing the cached block keeps runs of indexes inside one block cheap.
        if (mLastBlock != null && vecNumber == mLastBlockNumber) {
            vec = mLastBlock;
        } else {
            vec = mLinkedList.get(vecNumber);
            mLastBlock = vec;
            mLastBlockNumber = vecNumber;
        }

        return vec.get(vecPosition);
    }

    /**************************************************************************
     * Function that sets an object on the given index.
     */
    public E set(int index, E element)
    {
        if (index >= mSize || index < 0)
            return null;

        Vector<E> vec;
        int    vecNumber;
        int    vecPosition;

        vecNumber = index / mBlockSize;
        vecPosition = index % mBlockSize;
        if (mLastBlock != null && vecNumber == mLastBlockNumber) {
            vec = mLastBlock;
        } else {
            vec = mLinkedList.get(vecNumber);
            mLastBlock = vec;
            mLastBlockNumber = vecNumber;
        }

        return vec.set(vecPosition, element);
    }

    /**************************************************************************
     * Function that gets an iterator to the array.
     */
    public MyLinkedListArrayIterator<E> listIterator()
    {
        return new MyLinkedListArrayIterator<E>(this);
    }

    /**************************************************************************
     * Function that gets an reverse iterator to the array.
     */
    public MyLinkedListArrayReverseIterator<E> listReverseIterator()
    {
        return new MyLinkedListArrayReverseIterator<E>(this);
    }

    public class MyLinkedListArrayIterator<E>
    {
        MyLinkedListArray<E> mLinkedListArray;
        int                  mIndex;
        Vector<E>            mVector;

        MyLinkedListArrayIterator(MyLinkedListArray<E> linkedList)
        {
            mLinkedListArray = linkedList;
            mIndex = 0;
            if (mLinkedListArray.size() > 0)
                mVector =  mLinkedListArray.mLinkedList.get(0);
            else
                mVector = null;
        }

        boolean hasNext()
        {
            return (mIndex != mLinkedListArray.size());
        }

        /**
         * Callers must check hasNext first, because past the end mVector is null. With block size
         * 4, returning index 3 makes mIndex 4, which fetches block 1; at the end no block is
         * fetched.
         */
        E next()
        {
            E returnElement;

            returnElement = mVector.get(mIndex % mLinkedListArray.mBlockSize);
            mIndex++;
            if ((mIndex % mLinkedListArray.mBlockSize) == 0) {
                if (mIndex < mLinkedListArray.size()) {
                    mVector = mLinkedListArray.mLinkedList.get(mIndex / mLinkedListArray.mBlockSize);
                } else {
                    mVector = null;
                }
            }

            return returnElement;
        }
    }

    public class MyLinkedListArrayReverseIterator<E>
    {
        MyLinkedListArray<E> mLinkedListArray;
        int                  mIndex;
        Vector<E>            mVector;

        MyLinkedListArrayReverseIterator(MyLinkedListArray<E> linkedList)
        {
            mLinkedListArray = linkedList;
            // Starts at the last element: with 10 elements and block size 4, that is index 9 in
            // block 2.
            mIndex = mLinkedListArray.size() - 1;
            if (mLinkedListArray.size() > 0)
                mVector =  mLinkedListArray.mLinkedList.get(mIndex / mLinkedListArray.mBlockSize);
            else
                mVector = null;
        }

        boolean hasNext()
        {
            return (mIndex != -1);
        }

        E next()
        {
            E returnElement;

            returnElement = mVector.get(mIndex % mLinkedListArray.mBlockSize);
            // The iterator moves into the previous block only after returning a slot-0 element.
            // From index 8 it moves to 7 and fetches block 1; from index 0 it reaches -1 and
            // stops.
            if ((mIndex % mLinkedListArray.mBlockSize) == 0) {
                mIndex--;
                if (mIndex >= 0) {
                    mVector = mLinkedListArray.mLinkedList.get(mIndex / mLinkedListArray.mBlockSize);
                } else {
                    mVector = null;
                }
            } else {
                mIndex--;
            }

            return returnElement;
        }
    }
}
