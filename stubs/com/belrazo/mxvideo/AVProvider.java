// Stand-in for the audio/video engine's provider type (com.belrazo.mxvideo), which can't be had
// here: the project only names the type.
package com.belrazo.mxvideo;

public class AVProvider {
}
