/*
 * Single-constant enum naming a player command whose support depends on the source.
 */
package com.mivorio.dev86290.app251874;

/** A command the audio player may or may not support for the loaded source. */
enum PlayerCommand {
   SEEK_TO
}
