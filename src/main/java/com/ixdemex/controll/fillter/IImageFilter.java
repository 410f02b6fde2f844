package com.ixdemex.controll.fillter;

/**
 * A pixel filter: it changes the buffer of the given Image and returns the Image that holds the
 * result.
 */
public interface IImageFilter {
    Image process(Image image);
}
