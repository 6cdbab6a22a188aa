// Stands in for the native layout engine (com.torbedor.iReader.JNI): a reading position as the
// books resolve it. Positions themselves are "chapter:offset" strings (see core.createPosition).
package com.torbedor.iReader.JNI.parser;

public class Positon {
}
