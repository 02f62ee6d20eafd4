precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float strength;
uniform float speed; // ## 0.0, 5.0, 3.0
uniform float zoom; // ## 1.0, 2.0, 1.0

void main() {
    vec2 uv = (textureCoordinate - 0.5) / max(zoom, 0.01) + 0.5;
    vec2 dir = uv - 0.5;
    float amount = strength * 0.03 * (0.5 + 0.5 * sin(time * speed));
    vec4 base = texture2D(inputImageTexture, uv);
    gl_FragColor = vec4(texture2D(inputImageTexture, uv + dir * amount).r,
                        base.g,
                        texture2D(inputImageTexture, uv - dir * amount).b,
                        base.a);
}
