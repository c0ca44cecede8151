package com.am.svg;

/**
 * An audio element: the clip its href names, shown like an image in x, y, width, height.
 */
public class SvgAudioElement extends SvgImageElement {
}
