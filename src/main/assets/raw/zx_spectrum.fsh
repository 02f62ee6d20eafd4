precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 resolution;
uniform float LOWREZ; // ## 1.0, 4.0, 1.72

void main() {
    vec2 res = max(resolution, vec2(1.0));
    // about 256 / LOWREZ pixels across, in the 8 colours of the old machine
    vec2 pixel = vec2(LOWREZ * res.x / 256.0);
    vec2 uv = (floor(textureCoordinate * res / pixel) + 0.5) * pixel / res;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 palette = step(0.5, color.rgb);
    float bright = max(max(color.r, color.g), color.b) > 0.75 ? 1.0 : 0.8;
    gl_FragColor = vec4(palette * bright, color.a);
}
