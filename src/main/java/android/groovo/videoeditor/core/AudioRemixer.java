/*
 * Converts 16-bit PCM between channel layouts and mixes a second PCM stream into the first, with
 * every buffer held as a ShortBuffer. Each subclass reads samples its own way: the down-mixer
 * keeps one channel per frame, the up-mixer duplicates each sample, and the mixer copies sample
 * for sample. The two-buffer remix scales the second stream by its own volume and blends it in
 * through mix, a normalised blend that keeps the result in the 16-bit range. Written samples other
 * than pass-through copies then go through setOutSBuff, which applies mOutVolume. Each call
 * consumes from the input buffers' positions and advances the output position.
 */
package android.groovo.videoeditor.core;

import java.nio.ShortBuffer;

public abstract class AudioRemixer {

  /**
   * Copies the whole remaining input into the output with one put and applies no volume;
   * ShortBuffer.put throws BufferOverflowException if the output has less room than the input.
   */
  static AudioRemixer PASSTHROUGH = new AudioRemixer(1, 1) {
    @Override
    public void remix(ShortBuffer inSBuff, ShortBuffer outSBuff) {
      outSBuff.put(inSBuff);
    }

    @Override
    public String toString() {
      return "PASSTHROUGH";
    }
  };

  /**
   * Default gain used by setOutSBuff: a sample of 1000 is written as 300.
   */
  public static final float DEFAULT_OUT_VOLUME = 0.3f;
  public static final float MIN_OUT_VOLUME = 0f;

  private static final int UNSIGNED_SHORT_MAX = 65535;
  /**
   * Evaluates to 32768, so adding it to a signed short maps -32768..32767 onto 0..65535.
   */
  private static final int SIGNED_SHORT_LIMIT = UNSIGNED_SHORT_MAX / 2 + 1;

  protected int mInChannelCount;
  protected int mOutChannelCount;
  /**
   * Per-instance output gain, applied by setOutSBuff to every sample a subclass writes that way.
   */
  protected float mOutVolume = DEFAULT_OUT_VOLUME;

  public AudioRemixer(int inChannelCount, int outChannelCount) {
    mInChannelCount = inChannelCount;
    mOutChannelCount = outChannelCount;
  }

  public void setOutVolume(float outVolume) {
    mOutVolume = outVolume;
  }

  /**
   * Transfers frames from the input ShortBuffer to the output ShortBuffer.
   */
  abstract void remix(ShortBuffer inSBuff, ShortBuffer outSBuff);

  /**
   * 混音
   *
   * @param inSBuff     input
   * @param outSBuff    output
   * @param inSBuff2    another input
   * @param channelSize channel count of another input
   * @param volume      volume of another input
   */
  public void remix(ShortBuffer inSBuff, ShortBuffer outSBuff,
                    ShortBuffer inSBuff2, int channelSize, float volume) {
    // Default for subclasses that do not override it, such as AudioUpMixer: the second buffer, its
    // channel count and its volume are ignored.
    remix(inSBuff, outSBuff);
  }

  /**
   * Gains below 1 scale the sample, with negative gains clamped to 0 and the product truncated
   * toward zero (1001 at 0.3 gives 300). Gains of 1 or more write the sample unchanged, so this
   * never amplifies.
   */
  private static void setOutSBuff(ShortBuffer outSBuff, short val, float outVolume) {
    if (outVolume < 1) {
      outSBuff.put((short) (val * Math.max(outVolume, MIN_OUT_VOLUME)));
    } else {
      outSBuff.put(val);
    }
  }

  /**
   * @param shortA signed 16-bit
   * @param shortB signed 16-bit
   * @return signed 16-bit
   */
  private static short mix(short shortA, short shortB) {
    //快速归一化混音算法
    int a = shortA + SIGNED_SHORT_LIMIT;
    // The lower-half branch stays within int because one factor is below 32768, which keeps the
    // product under 2^31. The upper branch widens to long because both factors can reach 65535.
    int b = shortB + SIGNED_SHORT_LIMIT;
    // Worked example: 16384 with 16384 gives a = b = 49152, the upper branch gives m = 196608 -
    // 73728 - 65535 = 57345, and the result is 24577 instead of the plain sum 32768. -16384 with 0
    // gives a = 16384, the lower branch gives m = 16384, and the result is -16384 unchanged.
    int m;
    // 格式化输入信号
    if (a < SIGNED_SHORT_LIMIT || b < SIGNED_SHORT_LIMIT) {
      // If either sample is in the bottom half:
      m = a * b / SIGNED_SHORT_LIMIT;
    } else {
      // If both samples are in the upper half:
      m = 2 * (a + b) - (int) ((long) a * b / SIGNED_SHORT_LIMIT) - UNSIGNED_SHORT_MAX;
    }
    //格式化输出信号
    if (m > UNSIGNED_SHORT_MAX) {
      // Only the upper branch can exceed the range: a = b = 65535 gives 65539, which is clamped so
      // the result is 32767. The lower branch never goes below 0, so no lower clamp is needed.
      m = UNSIGNED_SHORT_MAX;
    }
    return (short) (m - SIGNED_SHORT_LIMIT);
  }

  public static class AudioDownMixer extends AudioRemixer {

    public AudioDownMixer(int inChannelCount, int outChannelCount) {
      super(inChannelCount, outChannelCount);
    }

    @Override
    public void remix(ShortBuffer inSBuff, ShortBuffer outSBuff) {
      int inPos, outPos;
      // Counts are in frames, that is remaining shorts divided by channel count, so a partial
      // trailing frame stays in the input.
      final int inRemaining = inSBuff.remaining() / mInChannelCount;
      final int outSpace = outSBuff.remaining() / mOutChannelCount;
      final int samplesToBeProcessed = Math.min(inRemaining, outSpace);

      for (inPos = 0, outPos = 0; outPos < samplesToBeProcessed; inPos++, outPos++) {
        // Keeps the first channel of each input frame and writes one sample for it regardless of
        // mOutChannelCount: a stereo frame L,R yields L scaled by mOutVolume.
        short val = inSBuff.get();
        //skip the remaining in channels
        for (int ich = 0; ich < mInChannelCount - 1; ich++) {
          inSBuff.get();
        }
        setOutSBuff(outSBuff, val, mOutVolume);
      }
    }

    @Override
    public void remix(ShortBuffer inSBuff, ShortBuffer outSBuff,
                      ShortBuffer inSBuff2, int other_ChannelCount, float volume) {
      int inPos, outPos;
      final int inRemaining = inSBuff.remaining() / mInChannelCount;
      final int outSpace = outSBuff.remaining() / mOutChannelCount;
      final int samplesToBeProcessed = Math.min(inRemaining, outSpace);

      for (inPos = 0, outPos = 0; outPos < samplesToBeProcessed; inPos++, outPos++) {
        short val = inSBuff.get();
        // Discards exactly one more sample, so each frame of the first input is read as two
        // channels whatever mInChannelCount is.
        inSBuff.get();
        // Once the second buffer is exhausted, silence (0) is mixed in, so the first input alone
        // sets how many frames are written.
        short val2 = (inSBuff2.remaining() > 0) ? (short) (inSBuff2.get() * volume) : 0;
        setOutSBuff(outSBuff, mix(val, val2), mOutVolume);
        //skip 2nd audio data
        if (mInChannelCount <= other_ChannelCount) {
          for (int i = 0; i < other_ChannelCount - 1 && inSBuff2.remaining() > 0; i++) {
            inSBuff2.get();
          }
        }
      }
    }

    @Override
    public String toString() {
      return "DOWNMIX";
    }
  }

  public static class AudioUpMixer extends AudioRemixer {

    public AudioUpMixer(int inChannelCount, int outChannelCount) {
      super(inChannelCount, outChannelCount);
    }

    @Override
    public void remix(ShortBuffer inSBuff, ShortBuffer outSBuff) {
      int inPos, outPos;
      final int inRemaining = inSBuff.remaining() / mInChannelCount;
      final int outSpace = outSBuff.remaining() / mOutChannelCount;
      final int samplesToBeProcessed = Math.min(inRemaining, outSpace);

      for (inPos = 0, outPos = 0; outPos < samplesToBeProcessed; inPos++, outPos++) {
        short val = inSBuff.get();
        // Each input sample is written twice, so mono becomes stereo with identical channels;
        // outSpace is in frames, so the output needs two shorts per frame.
        setOutSBuff(outSBuff, val, mOutVolume);
        setOutSBuff(outSBuff, val, mOutVolume);
      }
    }

    @Override
    public String toString() {
      return "UPMIX";
    }
  }

  public static class AudioMixer extends AudioRemixer {

    public AudioMixer(int inChannelCount, int outChannelCount) {
      super(inChannelCount, outChannelCount);
    }

    @Override
    public void remix(ShortBuffer inSBuff, ShortBuffer outSBuff) {
      // Counted in shorts, not frames.
      final int samplesToBeProcessed = Math.min(inSBuff.remaining(), outSBuff.remaining());
      // At a gain of exactly 1, PASSTHROUGH copies the whole remaining input and ignores
      // samplesToBeProcessed; any other gain goes sample by sample through setOutSBuff.
      if (mOutVolume == 1) {
        PASSTHROUGH.remix(inSBuff, outSBuff);
      } else {
        // SLOW
        int inPos, outPos;
        for (inPos = 0, outPos = 0; outPos < samplesToBeProcessed; inPos++, outPos++) {
          short val = inSBuff.get();
          setOutSBuff(outSBuff, val, mOutVolume);
        }
      }
    }

    /**
     * @param outSBuff output
     * @param inSBuff1 input1
     * @param inSBuff2 input2
     * @param iniChannelCount channel count of input2
     * @param volume volume of input2
     */
    @Override
    public void remix(ShortBuffer inSBuff1, ShortBuffer outSBuff,
                      ShortBuffer inSBuff2, int iniChannelCount, float volume) {
      // Counted in shorts of the first input and the output. The second buffer is read without
      // checking remaining, so it must hold enough samples or get throws BufferUnderflowException.
      final int samplesToBeProcessed = Math.min(inSBuff1.remaining(), outSBuff.remaining());
      int inPos, outPos;
      if (mInChannelCount <= iniChannelCount) {
        for (inPos = 0, outPos = 0; outPos < samplesToBeProcessed; inPos++, outPos++) {
          short val = (short) (inSBuff2.get() * volume);
          setOutSBuff(outSBuff, mix(inSBuff1.get(), val), mOutVolume);
          // When the second input has more channels, one extra sample is dropped per step: with a
          // mono first input and a stereo second, only the second's first channel is mixed.
          if (mInChannelCount < iniChannelCount) {
            inSBuff2.get();
          }
        }
      } else if (mInChannelCount > iniChannelCount) {
        // When the first input has more channels, each second-input sample is mixed into two
        // consecutive first-input samples, over half as many steps. For example, a mono second
        // track is added to both left and right of a stereo first.
        for (inPos = 0, outPos = 0; outPos < samplesToBeProcessed / 2; inPos++, outPos++) {
          short val = (short) (inSBuff2.get() * volume);
          setOutSBuff(outSBuff, mix(inSBuff1.get(), val), mOutVolume);
          setOutSBuff(outSBuff, mix(inSBuff1.get(), val), mOutVolume);
        }
      }
    }

    @Override
    public String toString() {
      return "MIX";
    }
  }

}
