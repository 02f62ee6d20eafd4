precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float colorR; // ## 0.0, 1.0, 1.0
uniform float colorG; // ## 0.0, 1.0, 1.0
uniform float colorB; // ## 0.0, 1.0, 1.0
uniform float sampling; // ## 0.0, 0.2, 0.01

void main() {
    vec2 uv = textureCoordinate;
    vec2 dir = uv - 0.5;
    float d = length(dir);
    float angle = atan(dir.y, dir.x + 0.0001);
    vec4 base = texture2D(inputImageTexture, uv);
    vec3 color = vec3(texture2D(inputImageTexture, clamp(uv + dir * sampling, 0.0, 1.0)).r,
                      base.g,
                      texture2D(inputImageTexture, clamp(uv - dir * sampling, 0.0, 1.0)).b);
    // colour rings pulse out from the centre
    vec3 wave = 0.5 + 0.5 * sin(vec3(0.0, 2.0, 4.0) + d * 20.0 - time * 3.0 + angle * 3.0);
    gl_FragColor = vec4(mix(color, color * wave * vec3(colorR, colorG, colorB) * 2.0, 0.5), base.a);
}
