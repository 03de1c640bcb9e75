package com.alvozo.jdd.trace.SevenZip;

/**
 * The ICodeProgress interface is called inside a pack or unpack operation.
 * The progress method returns the actual number of input and output bytes processed.
 */
public interface ICodeProgress {

    /**
     * This method is called inside a pack or unpack operation.
     * It provides the actual number of input and output bytes processed.
     *
     * @param inSize the actual number of input bytes processed.
     * @param outSize the actual number of output bytes processed.
     */
    void SetProgress(long inSize, long outSize);
}
