precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float power; // ## 0.0, 1.0, 0.4
uniform float speed; // ## 0.0, 2.0, 0.6
uniform float spread; // ## 0.0, 4.0, 1.0

void main() {
    vec2 uv = textureCoordinate;
    float wave = sin(uv.y * spread * 30.0 + time * speed * 10.0) * power * 0.02;
    vec4 base = texture2D(inputImageTexture, vec2(uv.x + wave, uv.y));
    float r = texture2D(inputImageTexture, vec2(uv.x + wave * 1.5, uv.y)).r;
    gl_FragColor = vec4(r, base.gb, base.a);
}
