package com.rallaria.fitness.rtc.widght.video

import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Callbacks of the player inside a VideoPlayer, with IMediaPlayer's listener signatures.
 */
interface VideoListener : IMediaPlayer.OnPreparedListener, IMediaPlayer.OnBufferingUpdateListener,
    IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
    IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener
