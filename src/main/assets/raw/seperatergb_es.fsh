precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float strength;

void main() {
    vec2 uv = textureCoordinate;
    float s = strength * 0.02;
    vec4 base = texture2D(inputImageTexture, uv);
    gl_FragColor = vec4(texture2D(inputImageTexture, uv + vec2(s, 0.0)).r,
                        base.g,
                        texture2D(inputImageTexture, uv - vec2(s, 0.0)).b,
                        base.a);
}
