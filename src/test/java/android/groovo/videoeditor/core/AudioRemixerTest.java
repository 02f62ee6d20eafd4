/*
 * Checks the channel remixers on 16-bit PCM held in ShortBuffers: down-mixing, up-mixing, and
 * mixing in a second input at a given volume while keeping results within the short range.
 */
package android.groovo.videoeditor.core;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.nio.ShortBuffer;

public class AudioRemixerTest {

    /**
     * The caller sizes the output array to the frames expected, and remix fills it from the
     * wrapped input.
     */
    private static short[] remix(AudioRemixer remixer, short[] in, int outLength) {
        short[] out = new short[outLength];
        remixer.remix(ShortBuffer.wrap(in), ShortBuffer.wrap(out));
        return out;
    }

    @Test
    public void downMixKeepsTheFirstChannelAtThirtyPercentUntilAVolumeIsSet() {
        AudioRemixer downMixer = new AudioRemixer.AudioDownMixer(2, 1);
        // With no volume set the first channel is scaled by 0.3 (1000 to 300, −2000 to −600), and
        // the second-channel samples 5 and 7 are dropped.
        assertArrayEquals(new short[]{300, -600}, remix(downMixer, new short[]{1000, 5, -2000, 7}, 2));

        downMixer.setOutVolume(1f);
        assertArrayEquals(new short[]{1000, -2000}, remix(downMixer, new short[]{1000, 5, -2000, 7}, 2));

        AudioRemixer upMixer = new AudioRemixer.AudioUpMixer(1, 2);
        upMixer.setOutVolume(1f);
        // Each mono sample is written to both output channels.
        assertArrayEquals(new short[]{1000, 1000, -2000, -2000}, remix(upMixer, new short[]{1000, -2000}, 4));
    }

    @Test
    public void mixingAddsTheScaledSecondInputWithoutClipping() {
        AudioRemixer mixer = new AudioRemixer.AudioMixer(1, 1);
        mixer.setOutVolume(1f);
        short[] out = new short[3];
        // a stereo second input: its first channel is mixed in, at half volume
        mixer.remix(ShortBuffer.wrap(new short[]{16384, 0, Short.MAX_VALUE}), ShortBuffer.wrap(out),
                ShortBuffer.wrap(new short[]{32767, 1, 0, 2, 32767, 3}), 2, 0.5f);
        // Each output frame combines the first input's sample with the second input's sample of
        // the same frame at half volume: 16384 with 32767, 0 with 0, and full scale with 32767.
        // The result is not a plain sum, and the full-scale frame stays at Short.MAX_VALUE.
        assertArrayEquals(new short[]{24577, 1, Short.MAX_VALUE}, out);

        // the down-mixer mixes a used-up second input as 0
        AudioRemixer downMixer = new AudioRemixer.AudioDownMixer(2, 1);
        downMixer.setOutVolume(1f);
        short[] mixed = new short[2];
        downMixer.remix(ShortBuffer.wrap(new short[]{16384, 9, 16384, 9}), ShortBuffer.wrap(mixed),
                ShortBuffer.wrap(new short[]{16384}), 1, 1f);
        // Only the first channel, 16384, is kept from each frame; the first frame mixes it with
        // the one second-input sample, and the second frame mixes it with 0.
        assertArrayEquals(new short[]{24577, 16385}, mixed);

        // a mono second input is spread over each stereo frame
        AudioRemixer stereoMixer = new AudioRemixer.AudioMixer(2, 2);
        stereoMixer.setOutVolume(1f);
        short[] stereo = new short[4];
        stereoMixer.remix(ShortBuffer.wrap(new short[]{16384, 16384, 0, 0}), ShortBuffer.wrap(stereo),
                ShortBuffer.wrap(new short[]{16384, 0}), 1, 1f);
        // Second-input samples 16384 and 0 each go into both channels of their frame.
        assertArrayEquals(new short[]{24577, 24577, 1, 1}, stereo);
    }
}
