package com.seltaren.ijinglelibrary.ui.advance_settings.waveform;

import java.io.IOException;

/**
 * Extends IOException, so it passes through methods declared to throw IOException and through
 * handlers for it, while staying distinguishable by type.
 */
public class ReadFileException extends IOException {
    /**
     * Fixed serialization version. Change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new {@code ReadFileException} with the current stack trace
     * and no detail message.
     */
    public ReadFileException() {
        super();
    }

    /**
     * Constructs a new {@code ReadFileException} with the current stack trace,
     * the specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable     the cause of this exception.
     */
    public ReadFileException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code ReadFileException} with the current stack trace,
     * the specified cause and a detail message of
     * {@code (cause == null ? null : cause.toString())} (which typically
     * contains the class and detail message of {@code cause}).
     *
     * @param throwable the cause of this exception, may be {@code null}.
     */
    public ReadFileException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Constructs a new {@code ReadFileException} with the current stack trace
     * and the specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public ReadFileException(String detailMessage) {
        super(detailMessage);
    }
}
