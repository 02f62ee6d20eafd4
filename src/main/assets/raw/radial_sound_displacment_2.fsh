precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;

// second pass: rings of displacement run out from the centre
void main() {
    vec2 uv = textureCoordinate;
    vec2 dir = uv - 0.5;
    float d = length(dir);
    uv += dir * sin(d * 20.0 - time * 6.0) * 0.01;
    gl_FragColor = texture2D(inputImageTexture, clamp(uv, 0.0, 1.0));
}
